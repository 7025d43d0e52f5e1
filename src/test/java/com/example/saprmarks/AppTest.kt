/*
 * Shared base for Robolectric tests that run the real app against a local Python stub server. Stub
 * starts the server once per test JVM on a free port and keeps a working copy of the stub data
 * that tests may edit. It publishes the server URLs through system properties. Before each test
 * AppTest points the app at the stub, restores the data and clears the DataStore. After the test
 * it closes every launched activity and stops Koin. The helpers wait on the compose tree or pump
 * the main looper, type credentials, open drawer items and take screenshots.
 */
package com.example.saprmarks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.repositories.dataStore
import com.example.saprmarks.ui.login.LoginViewModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Starts stubs/server.py once for the test JVM on a copy of its data file and points the app at it. */
object Stub {
    /**
     * This is the working copy the server is given. reset restores it from stubs/data.json and
     * edit rewrites it, so an edit lasts until the next reset.
     */
    private val data = File("target/stub-data.json")
    private val url: String by lazy {
        // Binding port 0 lets the OS pick a free port. The socket is closed at once so the server
        // can bind that port.
        val port = ServerSocket(0).use { it.localPort }
        // reset runs before the process starts, so the server's file holds fresh data from its
        // first request on.
        reset()
        val process = ProcessBuilder("python3", "stubs/server.py", "$port", data.absolutePath)
            .redirectErrorStream(true).redirectOutput(File("target/stub.log")).start()
        // The shutdown hook ends the server process when the test JVM exits, since no test stops
        // it.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // There are up to 100 connection attempts 100 ms apart, about 10 seconds in all. The first
        // connect that succeeds returns the base URL from the lazy block.
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return@lazy "http://127.0.0.1:$port/"
            Thread.sleep(100)
        }
        // An exception leaves the Kotlin lazy value uninitialised, so a later access to url runs
        // the whole block again.
        error("the stub server did not start")
    }

    /**
     * Only the first call reads url and so starts the server. Later calls set the same two
     * properties again.
     */
    fun start() {
        System.setProperty("saprmarks.server", url)
        System.setProperty("saprmarks.brs", url + "brs/")
    }

    fun reset() = File("stubs/data.json").copyTo(data, overwrite = true)

    /**
     * Parses the whole working copy, lets the caller change the JSON tree in place, and writes it
     * back, replacing the file's contents.
     */
    fun edit(change: (JsonObject) -> Unit) {
        val json = JsonParser.parseString(data.readText()).asJsonObject
        change(json)
        data.writeText(json.toString())
    }
}

/** Each test starts the app as a device would (MainApplication, then MainActivity) with no stored data. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * It is lazy, so the repository is built on first use, inside a running test.
     */
    val repo by lazy { UserRepo(context) }
    /**
     * It holds every launched scenario, so stopApp can close them all and screenshot can draw the
     * latest one.
     */
    val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun startStub() {
        // start starts the server only the first time. reset then undoes edits from earlier tests,
        // and clearing the DataStore removes any stored user and settings, so each test begins
        // logged out.
        Stub.start()
        Stub.reset()
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @After
    fun stopApp() {
        scenarios.forEach { it.close() }
        // stopKoin runs after the activities are closed, so Koin can be started again for the next
        // test.
        stopKoin()
    }

    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Draws the window as the screen shows it (tests that call it run in GraphicsMode NATIVE). */
    fun screenshot(): Bitmap {
        lateinit var bitmap: Bitmap
        // onActivity runs the block on the main thread and returns after it has finished, so
        // bitmap is set before it is returned.
        scenarios.last().onActivity { activity ->
            val view = activity.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    /**
     * Formats a string resource with arguments, so the expected texts follow the app's resources.
     */
    fun text(id: Int, vararg args: Any): String = context.getString(id, *args)

    /**
     * Polls for up to 15 seconds until some node contains the text, or with present false until
     * none does. Substring matching lets the text sit inside a longer label, such as a formatted
     * date line.
     */
    fun waitText(text: String, present: Boolean = true) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Requiring both the exact text and a click action picks the clickable node over a plain label
     * with the same words. onNode fails if more than one node matches.
     */
    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    fun typeCredentials(login: String, password: String) {
        // Each field is found by the label text it shows, and performTextReplacement replaces
        // whatever the field already holds.
        compose.onNode(hasSetTextAction() and hasText(text(R.string.login))).performTextReplacement(login)
        compose.onNode(hasSetTextAction() and hasText(text(R.string.password))).performTextReplacement(password)
        click(text(R.string.enter))
    }

    /** Stores a signed-in user through LoginViewModel, for tests that drive a view model without the screens. */
    fun storeUser(login: String = "ivanov", password: String = "ivanov123") {
        var done = false
        // The view model's first dependency is resolved from the Koin instance started by the
        // launched app.
        LoginViewModel(GlobalContext.get().get(), repo).apply {
            onLoginChanged(login)
            onPasswordChanged(password)
            loginUser { done = true }
        }
        // done turns true only when the login callback runs, and waitFor pumps the main looper
        // until then.
        waitFor { done }
    }

    /** Runs the main looper until the condition holds, for view models driven without a screen. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition still not met" }
            // Idling the main looper runs the tasks posted to it, such as coroutines that
            // viewModelScope dispatches to the main thread, which the condition may be waiting
            // for.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun openFromDrawer(item: String) {
        // The drawer opens through the top bar's menu button, which is found by its content
        // description.
        compose.onNodeWithContentDescription(text(R.string.desc_menu)).performClick()
        click(item)
    }

    /** Starts the app and logs in through the login screen; the home flow then shows. */
    fun logIn(login: String = "ivanov", password: String = "ivanov123") {
        launch()
        // Waits for the login screen before typing, then for the marks screen title after
        // submitting.
        waitText(text(R.string.enter_to_system))
        typeCredentials(login, password)
        waitText(text(R.string.my_marks))
    }
}
