/*
 * Retrofit service posting a GetMarksRequest to api-outer/marks and suspending until the
 * GetMarksResponse is parsed.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.GetMarksRequest
import com.example.saprmarks.net.models.GetMarksResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiGetMarks {
    @POST("api-outer/marks")
    suspend fun getMarks(@Body request: GetMarksRequest): GetMarksResponse
}
