/*
 * Derives the checkpoint list of one named subject from the repository's subject map, turning each
 * entry into a UI model and holding the result as state.
 */
package com.example.saprmarks.ui.subject_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.CheckpointUiModel

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class SubjectDetailsViewModel(val subjectName: String, userRepo: UserRepo) : ViewModel() {
    // Checkpoints of this subject; empty when the subject is not present
    val checkpointsList: StateFlow<List<CheckpointUiModel>> = userRepo.subjectsFlow.map { allSubjects ->
        val details = allSubjects[subjectName] ?: emptyMap()
        // Builds one model per entry, passing the key then the value, in the inner map's iteration
        // order.
        details.map { CheckpointUiModel(it.key, it.value) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
