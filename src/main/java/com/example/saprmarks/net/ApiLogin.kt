/*
 * Retrofit service posting a LoginRequest to api-outer/login and returning the parsed
 * LoginResponse.
 */
package com.example.saprmarks.net

import com.example.saprmarks.net.models.LoginRequest
import com.example.saprmarks.net.models.LoginResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiLogin {
    @POST("api-outer/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse
}
