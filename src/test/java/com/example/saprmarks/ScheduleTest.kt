/*
 * Tests the schedule screen and ScheduleViewModel against stub schedules whose odd and even weeks
 * differ in which weekdays they contain. The screen test switches weeks and filters by teacher
 * through the UI. The view-model test checks the default week, the hiding of empty lesson slots,
 * and the classroom and teacher filters.
 */
package com.example.saprmarks

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import com.example.saprmarks.ui.schedule.ScheduleViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.time.LocalDate
import java.time.temporal.IsoFields

class ScheduleTest : AppTest() {
    /**
     * The current week counts as odd when its ISO week number is odd; for example, week 11 is odd
     * and week 12 even.
     */
    private val currentWeekIsOdd = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % 2 == 1

    // Of the user's group, only the odd week has a Wednesday and only the even week a Thursday.
    private fun assertWeek(odd: Boolean) {
        // Waiting both for one day and for the other day to be absent tells the two weeks apart.
        waitText(text(if (odd) R.string.day_wednes else R.string.day_thurs))
        waitText(text(if (odd) R.string.day_thurs else R.string.day_wednes), present = false)
    }

    @Test
    fun scheduleShowsTheWeeksAndTheChosenTeachersLessons() {
        logIn()
        openFromDrawer(text(R.string.title_schedule))
        assertWeek(currentWeekIsOdd)
        click(text(R.string.btn_odd))
        assertWeek(true)
        click(text(R.string.btn_even))
        assertWeek(false)
        click(text(R.string.btn_current))
        assertWeek(currentWeekIsOdd)

        compose.onNode(hasContentDescription(text(R.string.desc_filter))).performClick()
        click(text(R.string.filter_teacher))
        // These steps open the value picker, choose a teacher and load that teacher's schedule.
        click(text(R.string.placeholder_select_value))
        click("Волков Д. С.")
        click(text(R.string.btn_get_schedule))
        click(text(R.string.btn_even))
        waitText(text(R.string.day_fri)) // the teacher's lesson with the other group

        // Getting a schedule with no value chosen changes nothing.
        compose.onNode(hasContentDescription(text(R.string.desc_filter))).performClick()
        click(text(R.string.filter_classroom))
        click(text(R.string.btn_get_schedule))
        waitText(text(R.string.day_fri))
    }

    @Test
    fun weekEmptySlotsAndFilterKindRules() {
        storeUser()
        val koin = GlobalContext.get()
        val viewModel = ScheduleViewModel(koin.get(), koin.get(), repo)
        // Waits until the view model has set a week.
        waitFor { viewModel.selectedWeek.value != null }
        assertEquals(if (currentWeekIsOdd) "odd" else "even", viewModel.selectedWeek.value)

        viewModel.selectOddWeek()
        waitFor { viewModel.schedule.value.isNotEmpty() }
        // The first day has slots 1 to 3, and the empty slot 2 is listed while empty lessons are
        // shown.
        assertEquals(listOf("1", "2", "3"), viewModel.schedule.value.first().lessons.map { it.number })
        // The setting is changed only through the repository, so the open view model must react to
        // the stored value and drop slot 2.
        runBlocking { repo.updateShowEmptyLessons(false) }
        waitFor { viewModel.schedule.value.first().lessons.map { it.number } == listOf("1", "3") }

        viewModel.selectFilterType(FilterType.CLASSROOM)
        viewModel.selectValue("305")
        viewModel.loadSchedule()
        // The isNotEmpty guard matters because all() is true on an empty list. The room check
        // rules out lessons left from the previous filter.
        waitFor { viewModel.schedule.value.isNotEmpty() && viewModel.schedule.value.all { day -> day.lessons.all { it.room == "305" } } }
        viewModel.selectFilterType(FilterType.TEACHER)
        viewModel.selectValue("Орлова Е. Н.")
        viewModel.loadSchedule()
        waitFor { viewModel.schedule.value.isNotEmpty() && viewModel.schedule.value.all { day -> day.lessons.all { it.teacher == "Орлова Е. Н." } } }
    }
}
