/*
 * Keeps the main screen in step with the stored user data, exposing it as StateFlows and writing
 * fresh server data back through the repository. On creation and on each refresh it syncs with the
 * server, then fetches marks. Those marks are stored only when the server's timestamp is newer
 * than the stored one, or when no readable stored timestamp exists. A separate parsing path saves
 * subjects and ratings from the parser, stamped with the current time. The view model keeps only
 * the refreshing and parsing flags; all other state comes from the repository.
 */
package com.example.saprmarks.ui.main

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.saprmarks.BuildConfig
import com.example.saprmarks.User
import com.example.saprmarks.net.ApiGetMarks
import com.example.saprmarks.net.ApiSync
import com.example.saprmarks.net.models.GetMarksRequest
import com.example.saprmarks.net.models.SyncRequest
import com.example.saprmarks.net.parse.BrsParser
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.SubjectUiModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class MainViewModel(
    private val apiSync: ApiSync,
    private val apiGetMarks: ApiGetMarks,
    private val userRepository: UserRepo,
    private val brsParser: BrsParser
) : ViewModel() {
    val tag: String = "main-view-model"

    // ui
    val lastUpdate: StateFlow<String?> = userRepository.lastUpdateFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = null
        )

    /**
     * Each subject's total is the value of the first mark entry whose key contains "Итого", or "0"
     * if none does; for example, a subject whose map has an "Итого" entry of "78" becomes
     * SubjectUiModel(name, "78"). Each repository-backed flow here keeps its upstream alive for 5
     * seconds after the last collector leaves.
     */
    val subjectsList: StateFlow<List<SubjectUiModel>> = userRepository.subjectsFlow
        .map { map ->
            map.map { (name, marksMap) ->
                val total = marksMap.entries.find { it.key.contains("Итого") }?.value ?: "0"
                SubjectUiModel(name, total)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    val user: StateFlow<User?> = userRepository.currentUserFlow.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000L), null
    )
    private val _isParsing = MutableStateFlow(false)
    val isParsing: StateFlow<Boolean> = _isParsing.asStateFlow()

    // init
    init {
        // The first sync runs once per view model instance and does not raise the refreshing flag.
        viewModelScope.launch {
            syncData()
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Leaving the home flow clears this view model; the clear must still be written.
            withContext(NonCancellable) { userRepository.clearUser() }
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            _isRefreshing.value = true
            syncData()
            // syncData catches its own exceptions, so failures are only logged before the flag is
            // cleared.
            _isRefreshing.value = false
        }
    }

    private suspend fun syncData() {
        try {
            // This suspends until a user is stored; a user with an empty token ends the sync
            // without any network call.
            val currentUser = userRepository.currentUserFlow.filterNotNull().first()
            if (currentUser.token.isEmpty()) return

            val request = SyncRequest(
                currentUser.token,
                "SAPR",
                BuildConfig.VERSION_CODE.toString()
            )

            val response = apiSync.sync(request)
            // need_update only affects the log; getMarks runs next either way.
            if (response.need_update) {
                Log.d(tag, "NEED UPDATE")
            } else Log.d(tag, "NOT NEED UPDATE")

            // Marks are fetched only after the sync call returns; any exception from it skips this
            // step.
            getMarks()
        } catch (e: HttpException) {
            // The 401 case differs from other HTTP errors only in the logged message.
            if (e.code() == 401) Log.e(tag, "Fail auth in server: ${e.message}")
            else Log.e(tag, "Server error: ${e.message}")
        } catch (e: Exception) {
            Log.e(tag, "Fail sync with server: ${e.message}")
        }
    }

    private suspend fun getMarks() {
        Log.d(tag, "GET MARKS START")
        try {
            val currentUser = userRepository.currentUserFlow.filterNotNull().first()
            val request = GetMarksRequest(currentUser.token)
            val result = apiGetMarks.getMarks(request)

            val localDate = userRepository.lastUpdateFlow.first()
            val serverDate = result.last_update

            // This is the same pattern startParsing uses, so timestamps saved by either path can
            // be compared with the server's.
            val df = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

            var lDate: Date? = null
            if (localDate != null) {
                try {
                    lDate = df.parse(localDate)
                } catch (e: Exception) {
                    // unparseable date is treated as missing
                }
            }

            var sDate: Date? = null
            try {
                sDate = df.parse(serverDate)
            } catch (e: Exception) {
                // unparseable date is treated as missing
            }

            // With no readable local time the server data is always saved. Otherwise it is saved
            // only if the server time parses and is strictly later: a server time equal to the
            // stored one, or an unreadable one, leaves the stored subjects unchanged.
            if (lDate == null || (sDate != null && sDate.after(lDate))) {
                userRepository.saveSubjects(result.subjects, serverDate)
            }
        } catch (e: Exception) {
            Log.e(tag, "Fail load subjects: ${e.message}")
        }
    }

    fun startParsing() {
        // A call made while a parse is under way, or during its closing delay, does nothing.
        if (_isParsing.value) return

        viewModelScope.launch {
            _isParsing.value = true
            try {
                val currentUser = userRepository.currentUserFlow.filterNotNull().first()

                // The subjects and ratings are both stamped with the same current time below.
                val (marksData, ratings) = brsParser.parseAll(currentUser)
                val df = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                val now = df.format(Date())

                // Сохраняем оценки предметов
                userRepository.saveSubjects(marksData, now)

                // Сохраняем рейтинги
                val groupRatings = ratings["group"] ?: emptyList()
                // A missing "group" or "inst" key is saved as an empty list.
                val instRatings = ratings["inst"] ?: emptyList()
                userRepository.saveRatings(groupRatings, instRatings, now)

            } catch (e: Exception) {
                Log.e(tag, "Error: ${e.message}")
            } finally {
                // The flag stays true for 3 seconds after success or failure, so calls in that
                // window are ignored.
                delay(3000)
                _isParsing.value = false
            }
        }
    }
}
