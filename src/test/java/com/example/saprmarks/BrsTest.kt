/*
 * End-to-end tests of updating marks and ratings from the portal stub, plus a direct check of
 * BrsParser. The UI tests go through the drawer and compare what the rating and main screens show
 * before and after an update. One of them changes the stub user's password so that the portal
 * refuses the login. The last test signs in through LoginViewModel alone, parses the portal with
 * BrsParser, and checks the marks against the API's, the list sizes, the isMe flags and the
 * institute ordering.
 */
package com.example.saprmarks

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import com.example.saprmarks.net.ApiGetMarks
import com.example.saprmarks.net.models.GetMarksRequest
import com.example.saprmarks.net.parse.BrsParser
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BrsTest : AppTest() {

    /**
     * Changes the password of the stub user that logIn signs in as, so the credentials the app has
     * stored no longer match the portal's.
     */
    private fun setPassword(password: String) = Stub.edit { data ->
        data.getAsJsonArray("users").map { it as JsonObject }.first { it["login"].asString == "ivanov" }
            .addProperty("password", password)
    }

    @Test
    fun updateFromTheBrsSavesMarksAndRatings() {
        logIn()
        openFromDrawer(text(R.string.menu_rating))
        // Before any update the rating screen shows its not-loaded message.
        waitText(text(R.string.rating_not_loaded))
        openFromDrawer(text(R.string.menu_parse_marks))
        // The progress indicator proves that the update has started.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        waitText("Петрова Анна Сергеевна")
        compose.onRoot().performTouchInput { this.click(centerRight) } // a tap beside the drawer closes it
        click(text(R.string.rating_inst))
        waitText("Кузнецова Мария Олеговна")
        waitText("САПР-22")
        openFromDrawer(text(R.string.menu_main))
        // The update stamps the current date, so the expected label is built from today's date in
        // the same dd.MM.yyyy form.
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        waitText(text(R.string.updated, today))
    }

    @Test
    fun updateWithAPasswordThePortalRefusesSavesNothing() {
        logIn()
        // This date comes from the API sync at login. Seeing the same date at the end shows that
        // the refused update wrote nothing.
        waitText(text(R.string.updated, "15.03.2025 10:30"))
        setPassword("changed")
        openFromDrawer(text(R.string.menu_parse_marks))
        Thread.sleep(1000) // the portal's refusal takes a few milliseconds
        click(text(R.string.menu_rating))
        waitText(text(R.string.rating_not_loaded))
        openFromDrawer(text(R.string.menu_main))
        waitText(text(R.string.updated, "15.03.2025 10:30"))
    }

    @Test
    fun ratingsScreenShowsBothListsOnceSaved() {
        logIn()
        waitText(text(R.string.updated, "15.03.2025 10:30")) // the sync's write is done before runBlocking holds the looper
        openFromDrawer(text(R.string.menu_rating))
        waitText(text(R.string.rating_not_loaded))
        // The ratings are saved straight into the repository with no screen action, which checks
        // that the open rating screen follows the stored data.
        runBlocking {
            repo.saveRatings(
                listOf(RatingStudent("1", "Группа Один", "90", "САПР-21", true)),
                listOf(RatingStudent("7", "Институт Семь", "50", "САПР-22", false)), "01.01.2026 10:00"
            )
        }
        waitText("Группа Один")
        // The fourth field is absent from the group list but shown in the institute list.
        waitText("САПР-21", present = false)
        click(text(R.string.rating_inst))
        waitText("Институт Семь")
        waitText("САПР-22")
    }

    @Test
    fun parserMarksMeAndRefusesAWrongPassword() {
        storeUser()
        val user = runBlocking { repo.currentUserFlow.first() }!!
        // parseAll gives the marks and a map of rating lists keyed by group and inst.
        val (marks, ratings) = runBlocking { BrsParser().parseAll(user) }
        val apiMarks = runBlocking { GlobalContext.get().get<ApiGetMarks>().getMarks(GetMarksRequest(user.token)) }
        assertEquals(apiMarks.subjects, marks)
        // The stub data has 3 entries in the group list and 4 in the institute list.
        assertEquals(listOf(3, 4), listOf(ratings["group"]!!.size, ratings["inst"]!!.size))
        for (list in ratings.values) {
            // In each list exactly one entry is flagged isMe, and it carries the user's name.
            assertEquals(listOf(user.name), list.filter { it.isMe }.map { it.name })
        }
        // zipWithNext compares neighbouring ratings, so the check holds only for an order from
        // highest to lowest. For example, 90 then 50 passes and 50 then 90 fails.
        assertTrue(ratings["inst"]!!.map { it.rating.toDouble() }.zipWithNext { a, b -> a >= b }.all { it })
        // parseAll must throw IllegalStateException when the portal refuses the password.
        assertThrows(IllegalStateException::class.java) { runBlocking { BrsParser().parseAll(user.copy(password = "wrong")) } }
    }
}
