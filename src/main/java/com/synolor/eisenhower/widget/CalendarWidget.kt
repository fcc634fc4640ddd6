package com.synolor.eisenhower.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

class CalendarWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Content gets no arguments here; context and id are not passed on.
        provideContent { CalendarWidgetContent() }
    }
}
