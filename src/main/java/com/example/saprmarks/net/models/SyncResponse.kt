/*
 * Pairs the message that BaseResponse requires with a flag saying whether an update is needed.
 */
package com.example.saprmarks.net.models

data class SyncResponse(
    override val message: String,
    val need_update: Boolean
) : BaseResponse
