/*
 * Retrofit service posting a SyncRequest to api-outer/sync and suspending until the SyncResponse
 * is parsed.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.SyncRequest
import com.example.saprmarks.net.models.SyncResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiSync {
    @POST("api-outer/sync")
    suspend fun sync(@Body request: SyncRequest): SyncResponse
}
