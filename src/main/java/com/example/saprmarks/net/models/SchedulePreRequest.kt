package com.example.saprmarks.net.models

/**
 * Carries only the token; the answer lists every group, teacher and classroom.
 */
data class SchedulePreRequest(
    val token: String
)
