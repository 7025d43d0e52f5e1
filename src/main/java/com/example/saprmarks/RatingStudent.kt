package com.example.saprmarks

// Модель для данных о студенте в рейтинге
data class RatingStudent(
    val num: String,
    val name: String,
    val rating: String,
    val groupName: String,
    val isMe: Boolean
)
