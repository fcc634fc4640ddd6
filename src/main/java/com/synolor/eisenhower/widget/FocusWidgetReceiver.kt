/*
 * Registers FocusWidget as the Glance widget this app widget receiver creates and updates.
 */
package com.synolor.eisenhower.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class FocusWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = FocusWidget()
}
