/*
 * Exposes the repository's group ranking, institute ranking and last-update text as state flows
 * for UI collection; upstream collection stops five seconds after the last subscriber leaves, and
 * the lists start empty.
 */
package com.example.saprmarks.ui.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.RatingStudent
import com.example.saprmarks.repositories.UserRepo

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class RatingsViewModel(userRepo: UserRepo) : ViewModel() {
    val ratingGroup: StateFlow<List<RatingStudent>> = userRepo.ratingGroupFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val ratingInstitute: StateFlow<List<RatingStudent>> = userRepo.ratingInstituteFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null until the repository emits, so the UI must handle a missing value.
     */
    val ratingLastUpdate: StateFlow<String?> = userRepo.ratingLastUpdateFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
}
