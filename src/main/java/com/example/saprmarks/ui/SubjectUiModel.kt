package com.example.saprmarks.ui

/**
 * UI model representing a processed subject for the student dashboard,
 * containing its name and total score.
 */
data class SubjectUiModel(
    val subjectName: String,
    val totalScore: String
)
