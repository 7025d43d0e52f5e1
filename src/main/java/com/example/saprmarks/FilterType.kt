/*
 * Filter kinds, each carrying a short plural name string.
 */
package com.example.saprmarks

enum class FilterType(val shortName: String) {
    GROUP("groups"),
    TEACHER("teachers"),
    CLASSROOM("classrooms")
}
