/*
 * Lets callers read the message string from any response model that implements it.
 */
package com.example.saprmarks.net.models

interface BaseResponse {
    val message: String
}
