package com.synolor.eisenhower.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer

// Re-renders every Eisenhower, calendar and focus widget. A revision counter in each
// widget's state is bumped before update() is called on it.
suspend fun updateAllEisenhowerWidgets(context: Context) {
    suspend fun refresh(
        appWidgetManager: AppWidgetManager,
        context: Context,
        glanceManager: GlanceAppWidgetManager,
        widget: GlanceAppWidget,
        receiverClass: Class<*>,
    ) {
        // Empty when none of this receiver's widgets are placed, so the loop does nothing.
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, receiverClass))
        for (id in ids) {
            runCatching {
                val glanceId = glanceManager.getGlanceIdBy(id)
                // The counter is written before update() so the render sees the new state. A
                // missing value counts as 0, so the first refresh stores 1.
                updateAppWidgetState(context, glanceId) { prefs: MutablePreferences ->
                    prefs[REV] = (prefs[REV] ?: 0) + 1
                }
                widget.update(context, glanceId)
            }
            // If a widget can't be addressed for any reason, skip it rather than abort the rest.
        }
    }

    val app = context.applicationContext
    // Glance draws through WorkManager, which androidx.startup's InitializationProvider starts with the process.
    // A host that doesn't start providers (Robolectric) gets it here; where it already ran, this does nothing.
    AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
    val appWidgetManager = AppWidgetManager.getInstance(app)
    val glanceManager = GlanceAppWidgetManager(app)
    refresh(appWidgetManager, app, glanceManager, EisenhowerWidget(), EisenhowerWidgetReceiver::class.java)
    refresh(appWidgetManager, app, glanceManager, CalendarWidget(), CalendarWidgetReceiver::class.java)
    refresh(appWidgetManager, app, glanceManager, FocusWidget(), FocusWidgetReceiver::class.java)
}

/**
 * Each widget keeps its counter under this key, so renaming it restarts every counter from 0.
 */
val REV = intPreferencesKey("eisen_rev")
