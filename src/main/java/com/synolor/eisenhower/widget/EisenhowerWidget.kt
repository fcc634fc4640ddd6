/*
 * Glance home-screen widget whose provideGlance renders EisenhowerWidgetContent for each widget
 * instance without using the context or id it gets.
 */
package com.synolor.eisenhower.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

// 홈 화면 위젯(Compose Glance)의 본체.
class EisenhowerWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { EisenhowerWidgetContent() }
    }
}
