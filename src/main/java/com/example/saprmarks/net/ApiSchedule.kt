/*
 * Retrofit service posting a ScheduleRequest to schedule_filter, a path without the api-outer
 * prefix used by the marks, login and sync services.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.ScheduleRequest
import com.example.saprmarks.net.models.ScheduleResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSchedule {
    @POST("schedule_filter")
    suspend fun getSchedule(@Body request: ScheduleRequest): ScheduleResponse
}
