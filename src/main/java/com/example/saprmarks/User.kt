package com.example.saprmarks

// Модель для данных о пользователе
data class User(
    val login: String,
    val password: String,
    val name: String,
    val token: String,
    val userId: String,
    val groupName: String,
    val groupSiteId: String,
)
