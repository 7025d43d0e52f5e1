/*
 * Retrofit service posting a GroupMarksRequest (a token and a subject) to api-outer/group_marks
 * and returning a GroupMarksResponse.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.GroupMarksRequest
import com.example.saprmarks.net.models.GroupMarksResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiGroupMarks {
    @POST("api-outer/group_marks")
    suspend fun getGroupMarks(@Body request: GroupMarksRequest): GroupMarksResponse
}
