/*
 * Holds the token, app and version code strings sent as one sync request.
 */
package com.example.saprmarks.net.models

data class SyncRequest(
    val token: String,
    val app: String,
    val version_code: String
)
