/*
 * Registers EisenhowerWidget as an app-widget receiver, so Glance routes the widget's system
 * updates to it.
 */
package com.synolor.eisenhower.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class EisenhowerWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = EisenhowerWidget()
}
