/*
 * Group marks reply where students is a nullable three-level string map that defaults to null.
 */
package com.example.saprmarks.net.models

data class GroupMarksResponse(
    override val message: String,
    val students: Map<String, Map<String, Map<String, String>>>? = null
) : BaseResponse
