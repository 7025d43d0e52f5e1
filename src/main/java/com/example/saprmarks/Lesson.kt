package com.example.saprmarks

// Модель для одной пары в расписании
data class Lesson(
    val number: String,
    val name: String,
    val type: String,
    val teacher: String,
    val room: String,

)
