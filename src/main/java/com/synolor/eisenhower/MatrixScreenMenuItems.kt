/*
 * Adds three dropdown entries, one per widget type. Each shows its caller-supplied label and, on
 * click, calls pinWidget with the shared coroutine scope, the widgetMenu state, the context and
 * the receiver class that identifies which widget to pin.
 */
package com.synolor.eisenhower

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synolor.eisenhower.widget.CalendarWidgetReceiver
import com.synolor.eisenhower.widget.EisenhowerWidgetReceiver
import com.synolor.eisenhower.widget.FocusWidgetReceiver
import kotlinx.coroutines.CoroutineScope

// 위젯 고정 메뉴 항목: 항목마다 해당 위젯 리시버를 고정 요청한다.
@Composable
fun ColumnScope.MatrixScreenMenuItems(
    scope: CoroutineScope,
    context: Context,
    widgetMenu: MutableState<Boolean>,
    eisenhowerLabel: @Composable () -> Unit,
    calendarLabel: @Composable () -> Unit,
    focusLabel: @Composable () -> Unit
) {
    // The receiver class is the only argument that differs between the three entries.
    DropdownMenuItem(text = eisenhowerLabel, onClick = {
        pinWidget(scope = scope, widgetMenu, context, EisenhowerWidgetReceiver::class.java)
    })
    DropdownMenuItem(text = calendarLabel, onClick = {
        pinWidget(scope = scope, widgetMenu, context, CalendarWidgetReceiver::class.java)
    })
    DropdownMenuItem(text = focusLabel, onClick = {
        pinWidget(scope = scope, widgetMenu, context, FocusWidgetReceiver::class.java)
    })
}
