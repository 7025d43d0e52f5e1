/*
 * Tests the settings screen and the navigation drawer in the running app. The first test checks
 * that the empty-lessons switch and the cyberpunk theme are stored, change the drawn background,
 * and survive closing and relaunching the activity. The second visits each drawer screen and both
 * dialogs and checks the links the about dialog opens. It also checks that logging out clears the
 * stored user and that Back from the login screen finishes the activity.
 */
package com.example.saprmarks

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class SettingsAndDrawerTest : AppTest() {
    /**
     * This is the background colour of the cyberpunk scheme in Theme.kt. toInt keeps the ARGB bits
     * as the signed Int that getPixel returns.
     */
    private val cyberpunkBackground = 0xFF0B0B16.toInt()

    /**
     * Samples a pixel near the bottom-left corner, where the test expects bare background.
     */
    private fun backgroundPixel() = screenshot().let { it.getPixel(5, it.height - 5) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsAreStoredTakeEffectAndStayAfterARestart() {
        logIn()
        openFromDrawer(text(R.string.menu_settings))
        // The switch starts on, and the click turns it off.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        click(text(R.string.theme_cyberpunk))
        // The test polls because the new background appears only after the choice is stored and
        // the screen recomposes.
        compose.waitUntil(15_000) { backgroundPixel() == cyberpunkBackground }
        assertEquals(false, runBlocking { repo.showEmptyLessonsFlow.first() })

        // Closing and relaunching the activity checks that both settings are read back from the
        // store.
        scenarios.last().close()
        launch()
        waitText(text(R.string.my_marks))
        assertEquals(cyberpunkBackground, backgroundPixel())
        openFromDrawer(text(R.string.menu_settings))
        compose.onNode(isToggleable()).assertIsOff()
        compose.onNode(hasText(text(R.string.theme_cyberpunk)) and hasClickAction()).assertIsSelected()
    }

    @Test
    fun drawerNavigatesShowsDialogsAndLogsOut() {
        logIn()
        openFromDrawer(text(R.string.title_schedule))
        waitText(text(R.string.btn_odd))
        openFromDrawer(text(R.string.menu_rating))
        waitText(text(R.string.rating_not_loaded))
        openFromDrawer(text(R.string.menu_settings))
        waitText(text(R.string.show_empty_lessons))
        openFromDrawer(text(R.string.menu_main))
        waitText(text(R.string.updated, "15.03.2025 10:30"))
        compose.onNode(hasText(text(R.string.menu_main)) and hasClickAction()).assertIsSelected()

        openFromDrawer(text(R.string.menu_credentials))
        waitText(text(R.string.dialog_login, "ivanov"))
        waitText(text(R.string.dialog_password, "ivanov123"))
        click(text(R.string.btn_understood))

        openFromDrawer(text(R.string.menu_about))
        val opened = listOf(R.string.site, R.string.support_telegram).map { link ->
            click(text(link))
            lateinit var uri: String
            // Robolectric records started activities instead of opening them, and
            // nextStartedActivity takes them in order, so each click yields its own link.
            scenarios.last().onActivity { uri = shadowOf(it).nextStartedActivity.dataString!! }
            uri
        }
        assertEquals(listOf("https://portal.example/", "https://t.me/telegram"), opened)
        click(text(R.string.btn_close))

        openFromDrawer(text(R.string.menu_logout))
        waitText(text(R.string.enter_to_system))
        waitFor { runBlocking { repo.currentUserFlow.first() } == null } // the login screen can show before the clear is written
        // After logout, Back on the login screen must finish the activity rather than return to
        // the marks screen.
        scenarios.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        scenarios.last().onActivity { assertTrue("Back leaves the app instead of returning home", it.isFinishing) }
        // With no stored user, a fresh launch must start at the login screen.
        launch()
        waitText(text(R.string.enter_to_system))
    }
}
