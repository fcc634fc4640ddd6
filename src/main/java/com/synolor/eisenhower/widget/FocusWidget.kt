/*
 * Draws a Glance home-screen widget that shows how many Do Now tasks are still open, followed by
 * up to three of their titles. Tapping a title runs ToggleTaskAction with that task's id.
 * provideGlance only hands off to FocusContent. FocusContent reloads the task list from TaskStore
 * each time it composes, so every recomposition reflects the store's current contents.
 */
package com.synolor.eisenhower.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.synolor.eisenhower.Quadrant
import com.synolor.eisenhower.TaskStore

/**
 * "지금 하기" (Do Now) — 미완료 작업 수와 상위 3개를 보여주는 집중용 위젯.
 */
class FocusWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            FocusContent()
        }
    }
}

@Composable
private fun FocusContent() {
    val context = LocalContext.current
    // Reading the shared revision makes the widget recompose when it changes.
    currentState(REV)
    // Used only for the accent colour of the header and the checkbox glyph; the filter below names
    // DO_NOW directly.
    val quadrant = Quadrant.DO_NOW
    // Keeps Do Now tasks that are not done: five Do Now tasks with two done leave three. With none
    // left, the count reads 0 and no rows follow.
    val now = TaskStore.load(context).filter { it.quadrant == Quadrant.DO_NOW && !it.done }
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(Color.White)
            .padding(12.dp)
    ) {
        Text(
            "지금 하기",
            style = TextStyle(
                color = ColorProvider(quadrant.color),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        // Counts every open task, not just the rows shown: seven open tasks read 7 above only
        // three rows.
        Text(
            "${now.size}",
            style = TextStyle(
                color = ColorProvider(Color(0xFF1F2937)),
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        // Rows follow TaskStore's load order. Each click passes the task id under
        // ToggleTaskAction.idKey so the callback gets that row's task.
        now.take(3).forEach { t ->
            Row(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .clickable(
                        actionRunCallback<ToggleTaskAction>(
                            actionParametersOf(ToggleTaskAction.idKey to t.id)
                        )
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Always the empty box, since the list holds only unfinished tasks.
                Text(
                    "☐",
                    style = TextStyle(color = ColorProvider(quadrant.color), fontSize = 13.sp),
                )
                Spacer(GlanceModifier.width(6.dp))
                Text(
                    t.title,
                    style = TextStyle(color = ColorProvider(Color(0xFF1F2937)), fontSize = 11.sp),
                    maxLines = 1,
                )
            }
        }
        // Takes the leftover height below the rows.
        Spacer(GlanceModifier.defaultWeight())
    }
}
