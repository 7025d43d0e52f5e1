/*
 * Schedule reply where schedule has two string-keyed map levels over lists of string lists, plus
 * an Int week_data.
 */
package com.example.saprmarks.net.models

data class ScheduleResponse(
    override val message: String,
    val schedule: Map<String, Map<String, List<List<String>>>>,
    val week_data: Int
) : BaseResponse
