/*
 * Body for api-outer/login, holding the login and the password as plain strings.
 */
package com.example.saprmarks.net.models

data class LoginRequest(
    val login: String,
    val password: String
)
