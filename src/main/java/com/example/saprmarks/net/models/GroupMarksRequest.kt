/*
 * Body for api-outer/group_marks, carrying a token and a subject string.
 */
package com.example.saprmarks.net.models

data class GroupMarksRequest(
    val token: String,
    val subject: String
)
