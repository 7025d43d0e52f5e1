/*
 * Mirrors two stored preferences, the empty-lessons flag and the theme, as state flows, and writes
 * changes back through the repository in coroutines tied to the view model.
 */
package com.example.saprmarks.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.AppTheme
import com.example.saprmarks.repositories.UserRepo

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(private val userRepo: UserRepo) : ViewModel() {
    /**
     * Defaults to true before the first emission.
     */
    val showEmptyLessons: StateFlow<Boolean> = userRepo.showEmptyLessonsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Starts at MIDNIGHT until the repository emits.
     */
    val currentTheme = userRepo.appThemeFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppTheme.MIDNIGHT)

    /**
     * Returns at once; the write runs asynchronously and is cancelled if the view model is cleared
     * first.
     */
    fun toggleShowEmptyLessons(show: Boolean) {
        viewModelScope.launch {
            userRepo.updateShowEmptyLessons(show)
        }
    }
    fun setTheme(theme: AppTheme) {
        viewModelScope.launch {
            userRepo.updateAppTheme(theme)
        }
    }
}
