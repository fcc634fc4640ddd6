/*
 * Draws the body of the matrix screen. The top is a header with the title, a count of unfinished
 * tasks and a widget dropdown. Below it is a two-by-two grid of quadrant cells. The caller
 * supplies every piece of UI state as a MutableState holder, and this class reads those holders
 * and writes to them from click handlers. A task toggle builds a new list with toggle and passes
 * it to commit along with the context and the coroutine scope.
 */
package com.synolor.eisenhower

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** 2x2 아이젠하워 매트릭스 화면. [MatrixScreen]의 Scaffold content 본문.
 *  inner padding을 매개변수로 받고 Column을 그린다.
 */
class MatrixScreenContent(
    private val tasks: MutableState<List<TaskItem>>,
    private val widgetMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val rowMenuTask: MutableState<TaskItem?>,
    private val addingQuadrant: MutableState<Quadrant?>,
) {
    /**
     * The invoke operator lets an instance be called like a composable function, and reading
     * tasks.value and widgetMenu.value here makes Compose recompose when either changes.
     */
    @Composable
    operator fun invoke(inner: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize().padding(inner),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 헤더: 큰 제목 + 위젯 버튼
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 12.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title column all the width the widget button does not use,
                // so the button sits at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text("아이젠하워", fontSize = 32.sp, fontWeight = FontWeight.Bold)
                    // With three tasks of which one is done, this shows 2, and an empty list shows
                    // 0.
                    val remaining = tasks.value.count { !it.done }
                    Text("오늘 · 남은 할 일 $remaining", color = GRAY, fontSize = 13.sp)
                }
                // The Box anchors the dropdown to the button's position.
                Box(contentAlignment = Alignment.TopStart) {
                    TextButton(onClick = { widgetMenu.value = true }) { WidgetButtonLabel() }
                    DropdownMenu(expanded = widgetMenu.value, onDismissRequest = { widgetMenu.value = false }) {
                        // WidgetMenuContent receives the same flag as the button and dismiss
                        // handler.
                        WidgetMenuContent(scope, context, widgetMenu)
                    }
                }
            }
            // This grid takes all the height below the header, and each row and cell also weighs
            // 1f, so the four cells are equal quarters.
            Column(modifier = Modifier.weight(1f)) {
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // onToggle reads tasks.value when tapped, not when composed. onMenu stores the
                    // tapped task, and onAdd records the quadrant for a new task.
                    QuadrantCell(Quadrant.DO_NOW, tasks.value, Modifier.weight(1f),
                        onToggle = { commit(context, scope, tasks, toggle(tasks.value, it)) },
                        onMenu = { rowMenuTask.value = it },
                        onAdd = { addingQuadrant.value = Quadrant.DO_NOW })
                    QuadrantCell(Quadrant.SCHEDULE, tasks.value, Modifier.weight(1f),
                        onToggle = { commit(context, scope, tasks, toggle(tasks.value, it)) },
                        onMenu = { rowMenuTask.value = it },
                        onAdd = { addingQuadrant.value = Quadrant.SCHEDULE })
                }
                // This row repeats the first one's handlers and changes only the quadrant.
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    QuadrantCell(Quadrant.DELEGATE, tasks.value, Modifier.weight(1f),
                        onToggle = { commit(context, scope, tasks, toggle(tasks.value, it)) },
                        onMenu = { rowMenuTask.value = it },
                        onAdd = { addingQuadrant.value = Quadrant.DELEGATE })
                    QuadrantCell(Quadrant.ELIMINATE, tasks.value, Modifier.weight(1f),
                        onToggle = { commit(context, scope, tasks, toggle(tasks.value, it)) },
                        onMenu = { rowMenuTask.value = it },
                        onAdd = { addingQuadrant.value = Quadrant.ELIMINATE })
                }
            }
        }
    }
}
