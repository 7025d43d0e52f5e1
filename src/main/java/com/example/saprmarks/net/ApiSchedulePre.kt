/*
 * Retrofit service posting a SchedulePreRequest to schedule_pre, whose response holds classrooms,
 * teachers and groups as string maps.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.SchedulePreRequest
import com.example.saprmarks.net.models.SchedulePreResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSchedulePre {
    @POST("schedule_pre")
    suspend fun getSchedulePre(@Body request: SchedulePreRequest): SchedulePreResponse
}
