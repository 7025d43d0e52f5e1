/*
 * Marks reply with a last_update string and subjects as a two-level map of strings.
 */
package com.example.saprmarks.net.models

data class GetMarksResponse(
    override val message: String,
    val last_update: String,
    val subjects: Map<String, Map<String, String>>
) : BaseResponse
