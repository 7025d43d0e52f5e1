/*
 * A named day paired with its list of lessons.
 */
package com.example.saprmarks

data class DaySchedule(
    val dayName: String,
    val lessons: List<Lesson>
)
