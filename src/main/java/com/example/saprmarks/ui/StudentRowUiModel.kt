package com.example.saprmarks.ui

/**
 * UI model representing one student row for the compact dashboard.
 */
data class StudentRowUiModel(
    val name: String,
    val marks: Map<String, String>  // subject name -> score
)
