/*
 * Stands in for a launcher in Robolectric tests. Widgets are bound in the shadow AppWidgetManager
 * under increasing ids, the app's own update code draws them, and their views are read back as
 * flat text lists or tapped. Tests call newProcess before each test, place a widget, call refresh,
 * then poll with waitFor, because drawing finishes on other threads.
 */
package com.synolor.eisenhower

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.synolor.eisenhower.widget.updateAllEisenhowerWidgets
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Robolectric's AppWidgetManager as the home screen: places widgets, lets the app draw them, reads and taps them. */
object HomeScreen {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each access uses the current application's manager instead of one captured
     * once.
     */
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Starts at 1 and is never reset, so within one JVM every placed widget gets a new id, even
     * across tests.
     */
    private var nextId = 1

    /**
     * Robolectric runs every test in one JVM, where WorkManager and androidx.startup would keep the previous test's
     * application; on a device each start is a new process. Forgets them, so the app starts them anew.
     */
    fun newProcess() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Binds the widget with only its provider set and returns the id used later for reading and
     * tapping.
     */
    fun place(receiver: Class<*>): Int = nextId++.also { id ->
        manager.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, receiver) })
    }

    /** The app's own refresh, as it runs after every change. */
    fun refresh() = runBlocking { updateAllEisenhowerWidgets(app) }

    /**
     * An id with no view yet gives an empty list, which callers of waitFor usually treat as not
     * drawn.
     */
    fun texts(id: Int): List<String> = manager.getViewFor(id)?.let(::texts).orEmpty()

    /**
     * Walks depth-first, so texts come in layout order. Views that are neither TextView nor
     * ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Glance draws on WorkManager's threads; the main looper is run until the widget shows what is asked. */
    fun waitFor(id: Int, check: (List<String>) -> Boolean): List<String> {
        // Runs at most 300 rounds, each advancing the looper clock 100ms and sleeping 20ms. That
        // is about 30 s of looper time and 6 s of sleep. After that the last texts are returned
        // unchecked, leaving the caller's assertion to fail.
        repeat(300) {
            if (check(texts(id))) return texts(id)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return texts(id)
    }

    /** Taps the clickable view around the given text, which fires its PendingIntent as a launcher would. */
    fun tap(id: Int, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Finds the first TextView whose text equals the given text exactly. It then climbs to the
        // nearest ancestor with a click listener, such as a clickable widget row. A missing text
        // or listener throws.
        var v = find(manager.getViewFor(id)!!)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // Idling runs the main-thread work the click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
