package com.synolor.eisenhower.widget

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.synolor.eisenhower.Quadrant
import com.synolor.eisenhower.TaskStore

class FocusWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val tasks = TaskStore.load(LocalContext.current)
            // top is the first open DO_NOW task in stored order, or null when there is none.
            val top = tasks.firstOrNull { it.quadrant == Quadrant.DO_NOW && !it.done }
            // The count includes top itself, and is 0 whenever top is null.
            val count = tasks.count { it.quadrant == Quadrant.DO_NOW && !it.done }
            Column(
                modifier = GlanceModifier
                    .fillMaxSize()
                    .padding(10.dp)
                    .background(Color(0xFFFEE2E2))
                    .cornerRadius(16.dp),
            ) {
                Text(
                    text = "FOCUS · 1",
                    style = TextStyle(
                        color = ColorProvider(Color(0xFFDC2626)),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                // Placeholder text is shown when no open DO_NOW task exists.
                Text(
                    text = top?.title ?: "오늘 할 일이 없습니다",
                    style = TextStyle(
                        color = ColorProvider(Color(0xFF1F2937)),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                    maxLines = 3,
                )
                // top.due is used only after the null check. With no task or no due date, a single
                // space is shown instead.
                Text(
                    text = if (top?.due != null) "마감 ${top.due}" else " ",
                    style = TextStyle(color = ColorProvider(Color(0xFF6B7280)), fontSize = 10.sp),
                )
                // Shows the full open DO_NOW count, not only the tasks not displayed above.
                Text(
                    text = "대기 $count",
                    style = TextStyle(
                        color = ColorProvider(Color(0xFFDC2626)),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
        }
    }
}
