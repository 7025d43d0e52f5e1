/*
 * UI and view-model tests for the marks list, the subject details and the group table. One test
 * adds subjects whose names contain route-sensitive characters and walks each through the details,
 * the group table and back. Another edits the stub after login, so only a refresh can show the new
 * data. The last drives MainViewModel directly over pairs of local and server update dates, to pin
 * down when a refresh stores the fetched subjects.
 */
package com.example.saprmarks

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import com.example.saprmarks.ui.main.MainViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext

class MarksTest : AppTest() {
    private val math = "Математический анализ"

    @Test
    fun marksListOpensDetailsAndTheGroupTable() {
        // Names with "+" and "/" must reach the details and the group table unchanged through the routes.
        val names = listOf(math, "Программирование на C++", "Физкультура/спорт")
        // Each added subject gets four checkpoints and a mark of 5 on each, for each of the ids
        // 1001 to 1003.
        Stub.edit { data ->
            names.drop(1).forEach { name ->
                data.getAsJsonObject("subjects").add(name, JsonArray().apply { (1..4).forEach { add("КТ$it") } })
                listOf("1001", "1002", "1003").forEach { id ->
                    data.getAsJsonObject("marks").getAsJsonObject(id)
                        .add(name, JsonObject().apply { (1..4).forEach { addProperty("КТ$it", "5") } })
                }
            }
        }
        logIn()
        waitText(text(R.string.updated, "15.03.2025 10:30"))
        waitText("45") // the server's total of math: 15 + 12 + 18 + 0
        for (name in names) {
            click(name)
            waitText("КТ4")
            // Four checkpoint rows plus one total row make 5 matching nodes.
            assertEquals(5, compose.onAllNodes(hasText("КТ", substring = true) or hasText("Итого")).fetchSemanticsNodes().size)
            click(text(R.string.btn_group))
            waitText("Петрова Анна Сергеевна")
            waitText("Сидоров Пётр Алексеевич")
            // Two back presses return from the group table to the details, then from the details
            // to the list.
            compose.onNodeWithContentDescription(text(R.string.desc_back)).performClick()
            waitText("КТ4")
            compose.onNodeWithContentDescription(text(R.string.desc_back)).performClick()
            waitText(text(R.string.my_marks))
        }
    }

    @Test
    fun groupWithoutMarksShowsNoDataAndRefreshShowsLaterMarks() {
        logIn()
        waitText(math)
        // The server's data changes after the app got the marks: the group loses math, and the
        // user gets a later update with a new mark.
        Stub.edit { data ->
            val marks = data.getAsJsonObject("marks")
            // Math is removed from every id, so the group table has no data for that subject.
            marks.keySet().forEach { id -> marks.getAsJsonObject(id).remove(math) }
            marks.getAsJsonObject("1001").add("Физика", JsonObject().apply { addProperty("КТ1", "99") })
            // The server's date is now later than the one seen at login, so the refresh stores the
            // new marks.
            data.addProperty("last_update", "20.03.2025 12:00")
        }
        click(math)
        click(text(R.string.btn_group))
        waitText(text(R.string.no_data_about_group))
        compose.onNodeWithContentDescription(text(R.string.desc_back)).performClick()
        compose.onNodeWithContentDescription(text(R.string.desc_back)).performClick()
        // An empty substring matches any node that has text, so this picks the one clickable node
        // with no text whose description is not the menu's. Clicking it must start the refresh.
        compose.onNode(hasClickAction() and !hasText("", substring = true) and !hasContentDescription(text(R.string.desc_menu))).performClick()
        waitText(text(R.string.updated, "20.03.2025 12:00"))
        waitText("99")
    }

    @Test
    fun getMarksSavesOnlyWithoutAUsableLocalDateOrWhenTheServersIsLater() {
        storeUser()
        val koin = GlobalContext.get()
        // Each case stores an empty subject map with the given local date and sets the server
        // date. It then reports whether a refresh replaced the empty map.
        fun refreshSaves(local: String, server: String): Boolean {
            runBlocking { repo.saveSubjects(emptyMap(), local) }
            Stub.edit { it.addProperty("last_update", server) }
            // A new view model per case starts from the local date just written.
            val viewModel = MainViewModel(koin.get(), koin.get(), repo, koin.get())
            viewModel.refreshData()
            waitFor { !viewModel.isRefreshing.value }
            // Ends the sync that init started, as clearing the view model would, and runs the looper until it
            // has ended, so that no store write of this case needs the blocked looper or lands in the next case.
            val syncs = viewModel.viewModelScope.coroutineContext.job.apply { cancel() }
            waitFor { syncs.isCompleted }
            // A non-empty subject map means the fetched marks were saved over the empty one.
            return runBlocking { repo.subjectsFlow.first() }.isNotEmpty()
        }
        // In these cases an unparsable local date leads to a save. With a valid local date, only a
        // strictly later server date saves, as in the one-minute-later case. An equal, earlier or
        // unparsable server date saves nothing.
        assertEquals(true, refreshSaves("not a date", "15.03.2025 10:30"))
        assertEquals(true, refreshSaves("15.03.2025 10:30", "15.03.2025 10:31"))
        assertEquals(false, refreshSaves("15.03.2025 10:30", "15.03.2025 10:30"))
        assertEquals(false, refreshSaves("15.03.2025 10:30", "14.03.2025 10:30"))
        assertEquals(false, refreshSaves("15.03.2025 10:30", "not a date"))
    }
}
