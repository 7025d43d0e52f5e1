/*
 * Login reply carrying user_id, name, token, group_name and group_site_id, all as strings.
 */
package com.example.saprmarks.net.models

data class LoginResponse(
    override val message: String,
    val user_id: String,
    val name: String,
    val token: String,
    val group_name: String,
    val group_site_id: String
) : BaseResponse
