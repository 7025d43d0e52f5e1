/*
 * Reply from schedule_pre, with three string-to-string maps for classrooms, teachers and groups.
 */
package com.example.saprmarks.net.models

data class SchedulePreResponse(
    override val message: String,
    val classrooms: Map<String, String>,
    val teachers: Map<String, String>,
    val groups: Map<String, String>
) : BaseResponse
