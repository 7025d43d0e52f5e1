package com.example.saprmarks.net.models

/**
 * The token comes from LoginResponse and is the only field the marks call needs.
 */
data class GetMarksRequest(
    val token: String
)
