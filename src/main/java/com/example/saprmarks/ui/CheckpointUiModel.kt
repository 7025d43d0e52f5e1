package com.example.saprmarks.ui

/**
 * Processed data for a single checkpoint (e.g., "30 Point").
 */
data class CheckpointUiModel(
    val name: String,
    val score: String
)
