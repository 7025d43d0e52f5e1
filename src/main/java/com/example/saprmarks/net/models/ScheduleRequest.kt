/*
 * Body for schedule_filter, carrying a token, a filter_type and the record_id to filter by.
 */
package com.example.saprmarks.net.models

data class ScheduleRequest(
    val token: String,
    val filter_type: String,
    val record_id: String
)
