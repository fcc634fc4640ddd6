/*
 * Runs the app end to end under Robolectric's native graphics mode, so its screen and widgets can
 * be inspected from the command line. The widget side relies on the HomeScreen helper.
 */
package com.synolor.eisenhower

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.synolor.eisenhower.widget.CalendarWidgetReceiver
import com.synolor.eisenhower.widget.EisenhowerWidgetReceiver
import com.synolor.eisenhower.widget.FocusWidgetReceiver
import java.io.File
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric (see README): `mvn -q test -Dtest=AppLauncher [-Dday=2026-12-18]`.
 * Opens MainActivity (with `due_day_millis` for -Dday, as the calendar widget sends it), prints the screen's
 * texts, saves target/screen.png, then places the three widgets on Robolectric's AppWidgetManager, lets the
 * app's own refresh draw them and prints what each shows. A launcher, not a test: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Collects text depth-first from the unmerged semantics tree: a node's own Text values first,
     * then each child's. The printed order therefore follows the layout tree.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    @Test
    fun start() {
        val intent = Intent(HomeScreen.app, MainActivity::class.java)
        // An unset or blank day property adds no extra, so the app opens normally. Otherwise the
        // ISO date, e.g. 2026-12-18, becomes that day's local-midnight millis.
        System.getProperty("day").orEmpty().ifBlank { null }?.let {
            intent.putExtra("due_day_millis", LocalDate.parse(it).startMillis())
        }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        println("screen: " + rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().joinToString(" | "))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size. The native graphics mode is what
            // lets view.draw produce real pixels here.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Written at full PNG quality relative to the working directory, overwriting any
            // earlier file.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("saved target/screen.png")

        // Each widget kind gets a fresh id from HomeScreen.place. The single refresh afterwards
        // draws all three.
        val widgets = mapOf(
            "matrix widget" to EisenhowerWidgetReceiver::class.java,
            "calendar widget" to CalendarWidgetReceiver::class.java,
            "focus widget" to FocusWidgetReceiver::class.java,
        ).mapValues { HomeScreen.place(it.value) }
        HomeScreen.refresh()
        // Polls each widget until it shows any text. A widget still blank after waitFor's limit
        // prints an empty line.
        widgets.forEach { (name, id) -> println("$name: " + HomeScreen.waitFor(id) { it.isNotEmpty() }.joinToString(" | ")) }
    }
}
