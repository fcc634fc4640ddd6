/*
 * Fills a row with a calendar icon, a 6dp gap and text that depends on the due state: a prompt to
 * set an optional due date while it is null, otherwise the due label followed by dueShort of the
 * stored value.
 */
package com.synolor.eisenhower

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 추가 팝업의 마감일 버튼 라벨("마감일 · …" 또는 "마감일 설정 (선택)").
@Composable
fun RowScope.AddTaskDueLabel(due: MutableState<Long?>) {
    // The icon has a null content description, so the text beside it carries the meaning.
    Icon(Icons.Filled.CalendarMonth, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(if (due.value == null) "마감일 설정 (선택)" else "마감일 · ${dueShort(due.value!!)}")
}
