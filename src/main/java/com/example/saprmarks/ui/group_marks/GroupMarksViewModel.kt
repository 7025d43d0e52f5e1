/*
 * Loads the marks of one subject for a group as soon as the view model is created, and shows them
 * to the UI through three read-only state flows. The init block starts a coroutine that waits for
 * a signed-in user and sends that user's token with the subject to the API. It then flattens the
 * nested reply into student rows sorted by name, plus the set of checkpoint names. Loading starts
 * as true and is always cleared in finally, on success, on failure, or when the token is empty.
 */
package com.example.saprmarks.ui.group_marks

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.net.ApiGroupMarks
import com.example.saprmarks.net.models.GroupMarksRequest
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.StudentRowUiModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class GroupMarksViewModel(
    private val subjectName: String,
    private val api: ApiGroupMarks,
    private val userRepo: UserRepo
): ViewModel() {
    val tag: String = "group-marks-view-model"

    private val _isLoading = MutableStateFlow<Boolean>(value = true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _studentsList = MutableStateFlow<List<StudentRowUiModel>>(value = emptyList())
    val studentsList: StateFlow<List<StudentRowUiModel>> = _studentsList.asStateFlow()

    private val _checkpoints = MutableStateFlow<List<String>>(value = emptyList())
    val checkpoints: StateFlow<List<String>> = _checkpoints.asStateFlow()

    init {
        loadGroupMarks()
    }

    private fun loadGroupMarks() {
        viewModelScope.launch {
            try {
                _isLoading.value = true

                // Suspends until the repo emits a non-null user and takes only the first one, so
                // later user changes do not trigger a reload.
                val user = userRepo.currentUserFlow.filterNotNull().first()

                // An empty token skips the request, so both lists stay empty while loading still
                // ends.
                if (user.token.isNotEmpty()) {
                    val request = GroupMarksRequest(
                        token = user.token,
                        subject = subjectName
                    )

                    val response = api.getGroupMarks(request)

                    // A null students map counts as no students rather than as an error.
                    val rawMap = response.students ?: emptyMap()
                    val parsedStudents = mutableListOf<StudentRowUiModel>()
                    // A set keeps a checkpoint shared by several students only once, in the order
                    // it is first met.
                    val allCheckpoints = mutableSetOf<String>()

                    // Outer keys are ignored; each inner map is student name -> checkpoint marks
                    for ((_, nameToMarksMap) in rawMap) {
                        for ((studentName, marksMap) in nameToMarksMap) {
                            parsedStudents.add(StudentRowUiModel(studentName, marksMap))
                            allCheckpoints.addAll(marksMap.keys)
                        }
                    }

                    // The sort is stable, so students with the same name keep the order they were
                    // read in.
                    parsedStudents.sortBy { it.name }

                    _checkpoints.value = allCheckpoints.toList()
                    _studentsList.value = parsedStudents
                }
            } catch (e: Exception) {
                // On failure the lists keep their earlier values, which are empty on the first
                // load.
                Log.e(tag, "Fail load group marks: ", e)
            } finally {
                _isLoading.value = false
            }
        }
    }
}
