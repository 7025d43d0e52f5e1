/*
 * Robolectric UI tests drive the app with launch, waitText, click and typeCredentials, reading
 * screens through compose semantics. One test checks that the login screen comes first and saves a
 * screenshot. It then confirms that, after a correct login, a fresh launch skips straight to the
 * marks screen. The other checks the errors for blank and wrong credentials and that the right
 * login stores the user in repo.
 */
package com.example.saprmarks

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

class StartAndLoginTest : AppTest() {

    /** The README's start command runs this: it prints the first screen's texts and saves it as a PNG. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsLoginThenHomeOnceAUserIsStored() {
        val scenario = launch()
        waitText(text(R.string.enter_to_system))
        // Flattens the Text lists of every node that has one, so the printed list holds each
        // visible string.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen: $texts")
        assertTrue(texts.containsAll(listOf(R.string.enter_to_system, R.string.login, R.string.password, R.string.enter).map { text(it) }))
        // The relative path resolves against the test's working directory, and PNG ignores the
        // quality value of 100.
        File("target/first-screen.png").outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen saved to target/first-screen.png")

        typeCredentials("ivanov", "ivanov123")
        waitText(text(R.string.my_marks))
        // Closing this scenario and launching a new one shows that the stored user outlives the
        // activity, so the login title must not appear.
        scenario.close()
        launch()
        waitText(text(R.string.my_marks))
        assertTrue(compose.onAllNodes(hasText(text(R.string.enter_to_system))).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun logInRefusesBlankAndWrongCredentialsAndStoresTheRightUser() {
        launch()
        waitText(text(R.string.enter_to_system))
        click(text(R.string.enter))
        waitText(text(R.string.error_empty_credentials))

        typeCredentials("ivanov", "wrong")
        // A wrong password shows the server's HTTP 401 status inside the error_authority text.
        waitText(text(R.string.error_authority, "HTTP 401"))

        typeCredentials("ivanov", "ivanov123")
        waitText(text(R.string.my_marks))
        // first takes the flow's current value, and the !! fails the test if no user was stored.
        val user = runBlocking { repo.currentUserFlow.first() }!!
        assertEquals(listOf("ivanov", "ivanov123", "САПР-21"), listOf(user.login, user.password, user.groupName))
    }
}
