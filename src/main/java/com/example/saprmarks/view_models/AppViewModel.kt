package com.example.saprmarks.view_models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.repositories.UserRepo

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Tells the navigation whether a user is stored, so it can pick the start screen.
 */
class AppViewModel(userRepo: UserRepo) : ViewModel() {
    // Eagerly starts reading at once; null stays until the stored user has been read.
    private val isLoggedIn: StateFlow<Boolean?> = userRepo.currentUserFlow
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null while the stored user is unknown, then true when one is stored.
     */
    fun isUserLoggedIn(): StateFlow<Boolean?> = isLoggedIn
}
