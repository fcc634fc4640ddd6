/*
 * Renders the matrix home-screen widget as four quadrant tiles in a 2x2 grid, reading the task
 * list from TaskStore on each composition. EisenhowerWidgetContent lays out the grid and passes
 * the whole list to WidgetQuadrant, which picks its own quadrant's share. Each task row is a click
 * target that runs ToggleTaskAction with that task's id. The widget shows any change when it next
 * recomposes, and reading REV ties recomposition to changes of that preference.
 */
package com.synolor.eisenhower.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.synolor.eisenhower.Quadrant
import com.synolor.eisenhower.TaskItem
import com.synolor.eisenhower.TaskStore

/**
 * Read-only Glance 2x2 matrix showing up to three open tasks per quadrant.
 * Tapping a task row runs [ToggleTaskAction] for that task.
 * Tasks are loaded from the shared TaskStore.
 */
@Composable
fun EisenhowerWidgetContent() {
    // The tasks below are read from TaskStore on every composition rather than kept in state, so a
    // recomposition picks up any change to them.
    val context = LocalContext.current
    // Observe the REV state preference so the widget recomposes whenever it changes.
    currentState<Preferences>()[REV]

    // On first load the store seeds sample tasks when nothing is stored, as RulesTest shows. A
    // widget placed before the app is ever opened therefore still lists tasks.
    val tasks = TaskStore.load(context)
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(Color.White)
            .padding(8.dp),
    ) {
        // Both rows use defaultWeight, so they split the height left after the 6dp spacer equally.
        // Each row's two quadrants split its width the same way.
        Row(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
            // This order fixes the grid: DO_NOW and SCHEDULE on top, DELEGATE and ELIMINATE below.
            // Each tile gets the full list.
            WidgetQuadrant(Quadrant.DO_NOW, tasks, GlanceModifier.fillMaxHeight().defaultWeight())
            Spacer(modifier = GlanceModifier.width(6.dp))
            WidgetQuadrant(Quadrant.SCHEDULE, tasks, GlanceModifier.fillMaxHeight().defaultWeight())
        }
        Spacer(modifier = GlanceModifier.height(6.dp))
        Row(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
            WidgetQuadrant(Quadrant.DELEGATE, tasks, GlanceModifier.fillMaxHeight().defaultWeight())
            Spacer(modifier = GlanceModifier.width(6.dp))
            WidgetQuadrant(Quadrant.ELIMINATE, tasks, GlanceModifier.fillMaxHeight().defaultWeight())
        }
    }
}

/**
 * Example: with four open DO_NOW tasks, only the first three stored ones are listed. The fourth
 * appears once one of the three is ticked.
 */
@Composable
private fun WidgetQuadrant(q: Quadrant, list: List<TaskItem>, modifier: GlanceModifier) {
    // Only open tasks of this quadrant are shown, and at most the first three in stored order.
    // With none, just the header is drawn.
    val items = list.filter { it.quadrant == q && !it.done }.take(3)
    // The caller's modifier supplies the height and the share of the row's width. The tint and the
    // 12dp rounding form the tile.
    Column(
        modifier = modifier
            .background(q.tint)
            .cornerRadius(12.dp)
            .padding(8.dp),
    ) {
        // Uses the same "number title" form as the app's cards, e.g. "1 지금 하기".
        Text(
            text = "${q.number} ${q.title}",
            style = TextStyle(
                color = ColorProvider(q.color),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
        // Each row carries its task id under ToggleTaskAction.idKey, which tells the callback
        // which task was tapped.
        items.forEach { t ->
            Row(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp)
                    .clickable(
                        actionRunCallback<ToggleTaskAction>(
                            actionParametersOf(ToggleTaskAction.idKey to t.id),
                        ),
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The box is always drawn empty because done tasks are filtered out above.
                Text(
                    text = "☐",
                    style = TextStyle(color = ColorProvider(q.color), fontSize = 11.sp),
                )
                // A 4dp gap between the box glyph and the title.
                Spacer(modifier = GlanceModifier.width(4.dp))
                // Long titles are cut to one line so three rows fit in a quadrant.
                Text(
                    text = t.title,
                    style = TextStyle(color = ColorProvider(Color(0xFF1C1C1E)), fontSize = 10.sp),
                    maxLines = 1,
                )
            }
        }
    }
}
