package com.example.saprmarks.ui.schedule

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.saprmarks.DaySchedule
import com.example.saprmarks.FilterType
import com.example.saprmarks.Lesson
import com.example.saprmarks.net.ApiSchedule
import com.example.saprmarks.net.ApiSchedulePre
import com.example.saprmarks.net.models.SchedulePreRequest
import com.example.saprmarks.net.models.ScheduleRequest
import com.example.saprmarks.repositories.UserRepo

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the schedule filter (kind and value), the loaded schedule of both weeks and the chosen
 * week. On creation it loads the filter choices and the schedule of the user's own group.
 */
class ScheduleViewModel(
    private val apiSchedulePre: ApiSchedulePre,
    private val apiSchedule: ApiSchedule,
    private val userRepo: UserRepo
) : ViewModel() {
    val tag: String = "schedule-view-model"

    /**
     * Starts as true because init begins loading at once, so an empty schedule is not shown before
     * the first answer.
     */
    private val _isLoading = MutableStateFlow<Boolean>(value = true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Filter kind -> (name -> record id), as sent by schedule_pre.
    private val _filterOptions = MutableStateFlow<Map<FilterType, Map<String, String>>>(value = emptyMap())
    val filterOptions: StateFlow<Map<FilterType, Map<String, String>>> = _filterOptions.asStateFlow()

    private val _selectedFilterType = MutableStateFlow<FilterType>(value = FilterType.GROUP)
    val selectedFilterType: StateFlow<FilterType> = _selectedFilterType.asStateFlow()

    private val _selectedValue = MutableStateFlow<String?>(value = null)
    val selectedValue: StateFlow<String?> = _selectedValue.asStateFlow()

    // "odd" / "even" -> day number -> lesson rows, as sent by schedule_filter.
    private val _rawSchedule = MutableStateFlow<Map<String, Map<String, List<List<String>>>>>(value = emptyMap())

    // Null until the first schedule answer tells the current week.
    private val _currentWeek = MutableStateFlow<String?>(value = null)

    /**
     * Stays null until the first answer or a button tap. While it is null, the schedule is an
     * empty list.
     */
    private val _selectedWeek = MutableStateFlow<String?>(value = null)
    val selectedWeek: StateFlow<String?> = _selectedWeek.asStateFlow()

    /**
     * Days of the selected week; recomputed when the schedule, the week or the show-empty-lessons
     * setting changes. Started eagerly so `value` is up to date even without a collector.
     */
    val schedule: StateFlow<List<DaySchedule>> = combine(
        _rawSchedule,
        _selectedWeek,
        userRepo.showEmptyLessonsFlow
    ) { raw, week, showEmpty ->
        buildWeekSchedule(raw, week, showEmpty)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Kept so that loadSchedule can wait until the filter choices have arrived.
     */
    private val initJob: Job

    init {
        initJob = viewModelScope.launch {
            try {
                _isLoading.value = true
                // filterNotNull skips the null emitted before sign-in, so this suspends until a
                // user is stored.
                val user = userRepo.currentUserFlow.filterNotNull().first()

                // The user's own group is the first value shown, unless a choice was made already.
                if (_selectedValue.value == null && _selectedFilterType.value == FilterType.GROUP) {
                    // An empty group name counts as no choice, so nothing is loaded for it.
                    _selectedValue.value = user.groupName.ifEmpty { null }
                }

                // The schedule call needs the record ids from this answer, so it must come first.
                val pre = apiSchedulePre.getSchedulePre(SchedulePreRequest(user.token))
                _filterOptions.value = mapOf(
                    FilterType.GROUP to pre.groups,
                    FilterType.TEACHER to pre.teachers,
                    FilterType.CLASSROOM to pre.classrooms
                )

                fetchSchedule(user.token)
            } catch (e: Exception) {
                // On failure the filter choices stay empty. A later loadSchedule then finds no
                // record id and only logs it.
                Log.e(tag, "Fail load schedule filters: ", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Changing the kind clears the chosen value, since names belong to one kind.
     */
    fun selectFilterType(type: FilterType) {
        // Choosing the same kind again keeps the current value.
        if (type != _selectedFilterType.value) {
            _selectedFilterType.value = type
            _selectedValue.value = null
        }
    }

    fun selectValue(name: String) {
        _selectedValue.value = name
    }

    /**
     * Gets the schedule for the chosen kind and value. Does nothing when no value is chosen.
     */
    fun loadSchedule() {
        // Checked before launching, so nothing waits on initJob when there is nothing to load.
        if (_selectedValue.value == null) return
        viewModelScope.launch {
            // Waits for the filter choices, so the record id can be found.
            initJob.join()
            // Runs only after init has finished, whether or not init succeeded.
            try {
                _isLoading.value = true
                val user = userRepo.currentUserFlow.filterNotNull().first()
                fetchSchedule(user.token)
            } catch (e: Exception) {
                // The previous schedule stays in place; only the log records it.
                Log.e(tag, "Fail load schedule: ", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun selectOddWeek() {
        _selectedWeek.value = "odd"
    }

    fun selectEvenWeek() {
        _selectedWeek.value = "even"
    }

    /**
     * Does nothing until a schedule answer has told the current week.
     */
    fun selectCurrentWeek() {
        _currentWeek.value?.let { _selectedWeek.value = it }
    }

    private suspend fun fetchSchedule(token: String) {
        // The filter is read when the request is built, not when loadSchedule was called.
        val name = _selectedValue.value ?: return
        val type = _selectedFilterType.value
        // Lookup is by display name. If two records share a name, the map holds one id for both.
        val recordId = _filterOptions.value[type]?.get(name)
        if (recordId == null) {
            Log.w(tag, "No record id for $name in ${type.shortName}")
            return
        }

        val response = apiSchedule.getSchedule(ScheduleRequest(token, type.shortName, recordId))

        // State changes only after a successful answer.
        val week = weekOf(response.week_data)
        _rawSchedule.value = response.schedule
        _currentWeek.value = week
        // Only the first answer picks the week. Later answers keep the week the user chose.
        if (_selectedWeek.value == null) {
            _selectedWeek.value = week
        }
    }
}

/**
 * The server's week number is odd or even by parity: odd -> "odd", even -> "even".
 */
fun weekOf(weekData: Int): String = if (weekData % 2 != 0) "odd" else "even"

/**
 * Turns one week ("odd" / "even") of the schedule answer into days sorted by number. A row is
 * [number, name, type, teacher, room]; a row with an empty name is an empty slot, kept only when
 * [showEmpty] is true. Days left without lessons are dropped.
 */
fun buildWeekSchedule(
    schedule: Map<String, Map<String, List<List<String>>>>,
    week: String?,
    showEmpty: Boolean
): List<DaySchedule> {
    // A null week means none is known yet, so there is nothing to show.
    if (week == null) return emptyList()
    val days = schedule[week] ?: return emptyList()
    // Days sort by number, so "10" comes after "2". Keys that are not numbers go last: "2", "10",
    // "x".
    return days.keys
        .sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
        .map { day ->
            val lessons = days[day].orEmpty()
                .map { row ->
                    Lesson(
                        number = row.getOrElse(0) { "" },
                        name = row.getOrElse(1) { "" },
                        type = row.getOrElse(2) { "" },
                        teacher = row.getOrElse(3) { "" },
                        room = row.getOrElse(4) { "" }
                    )
                }
                .filter { showEmpty || it.name.isNotEmpty() }
            // The day keeps its server key, and dayTitle turns it into a name.
            DaySchedule(dayName = day, lessons = lessons)
        }
        .filter { it.lessons.isNotEmpty() }
}
