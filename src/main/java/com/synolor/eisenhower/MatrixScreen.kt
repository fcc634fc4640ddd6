/*
 * Draws the main matrix screen and its dialogs, keeping the task list in a Compose state that
 * mirrors TaskStore. MatrixScreen loads the list, reloads it on every ON_RESUME, and hands the
 * state to MatrixScreenContent together with three dialog switches. Setting addingQuadrant or
 * rowMenuTask to a non-null value opens the add or task-menu dialog drawn after the Scaffold.
 * Additions and ticks go through commit, which writes the whole list. Menu edits call TaskStore by
 * id and then reload. Either path ends by launching a refresh of every widget. DuePicker converts
 * between the picker's UTC midnights and local-midnight due dates, while dueShort and QuadrantCell
 * format each row.
 */
package com.synolor.eisenhower

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.synolor.eisenhower.widget.updateAllEisenhowerWidgets
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared secondary color for subtitles, due labels, done titles and the menu icon.
 */
val GRAY = Color(0xFF8A8A8E)

/** 메인 화면: 작업 목록 상태와 팝업(추가, 작업 메뉴)을 들고 [MatrixScreenContent]를 그린다. */
@Composable
fun MatrixScreen(selectedDay: MutableState<Long?>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once when the screen enters composition. After that the value changes only through
    // commit, the menu's reload or the ON_RESUME reload below.
    val tasks = remember { mutableStateOf(TaskStore.load(context)) }
    // These three values are the screen's only dialog switches. False or null means closed, and
    // setting one opens its popup on the next recomposition. pinWidget sets widgetMenu back to
    // false.
    val widgetMenu = remember { mutableStateOf(false) }
    val rowMenuTask = remember { mutableStateOf<TaskItem?>(null) }
    val addingQuadrant = remember { mutableStateOf<Quadrant?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // 다시 보일 때마다 저장소를 읽어 위젯에서 바꾼 내용을 반영한다.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) tasks.value = TaskStore.load(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect requires its block to end in a DisposableEffectResult. This call
        // supplies it, given the same owner and observer that were just added.
        MatrixScreenOnDispose(lifecycleOwner, observer)
    }
    // MatrixScreenContent returns a function of the Scaffold's inner padding, so it is called with
    // the state first and then with inner.
    Scaffold { inner -> MatrixScreenContent(tasks, widgetMenu, scope, context, rowMenuTask, addingQuadrant)(inner) }

    // The remembered title, due date and picking flag live inside this let. They are dropped when
    // addingQuadrant returns to null, so every opening starts with an empty title.
    addingQuadrant.value?.let { q ->
        var title by remember { mutableStateOf("") }
        // Copied from selectedDay when the dialog opens, so picking another date here never
        // changes selectedDay. A null value means no due date.
        val due = remember { mutableStateOf(selectedDay.value) }
        var picking by remember { mutableStateOf(false) }
        val close = { addingQuadrant.value = null }
        // The picker is drawn over the dialog while picking is true. Dismissing it only clears
        // picking, so the add dialog and the typed title stay.
        if (picking) DuePicker(due.value, { picking = false }) { due.value = it }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("${q.title}에 추가") },
            text = {
                Column {
                    OutlinedTextField(title, { title = it }, label = { Text("할 일") }, singleLine = true)
                    TextButton(onClick = { picking = true }) { AddTaskDueLabel(due) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (title.isNotBlank()) {
                        // The quadrant is stored only as q's urgent and important flags. The title
                        // is trimmed, so "  장보기 " is saved as "장보기".
                        val task = TaskItem(title = title.trim(), urgent = q.isUrgent, important = q.isImportant, dueDate = due.value)
                        // The new task is appended, so it shows last in its quadrant's card. A
                        // blank title skips this step but still closes the dialog.
                        commit(context, scope, tasks, tasks.value + task)
                    }
                    close()
                }) { Text("추가") }
            },
            dismissButton = { TextButton(onClick = close) { Text("취소") } },
        )
    }

    // Unlike the add dialog, the menu writes to TaskStore by task id. It then reloads the whole
    // list, so the screen shows exactly what was stored.
    rowMenuTask.value?.let { t ->
        var picking by remember { mutableStateOf(false) }
        val close = { rowMenuTask.value = null }
        // 저장소를 바꾼 뒤 화면과 위젯을 다시 그린다.
        val change = { edit: () -> Unit ->
            edit()
            close()
            tasks.value = TaskStore.load(context)
            scope.launch { updateAllEisenhowerWidgets(context) }
        }
        // While picking, the date picker replaces the menu. Both cancelling and confirming it run
        // close, which clears rowMenuTask and ends the whole menu.
        if (picking) {
            DuePicker(t.dueDate, close) { d -> change { TaskStore.setDueDate(context, t.id, d) } }
        } else {
            AlertDialog(
                onDismissRequest = close,
                title = { Text(t.title) },
                text = {
                    Column {
                        TextButton(onClick = { picking = true }) { Text(if (t.dueDate == null) "마감일 설정" else "마감일 변경") }
                        if (t.dueDate != null) {
                            // Writes a null due date. This option appears only when the task has a
                            // due date.
                            TextButton(onClick = { change { TaskStore.setDueDate(context, t.id, null) } }) { Text("마감일 해제") }
                        }
                        TextButton(onClick = { change { TaskStore.delete(context, t.id) } }) { Text("삭제", color = Quadrant.DO_NOW.color) }
                    }
                },
                confirmButton = { TextButton(onClick = close) { Text("닫기") } },
            )
        }
    }
}

// 날짜 선택기는 UTC 자정으로 다루므로 로컬 자정의 dueDate와 오갈 때 변환한다.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DuePicker(initial: Long?, onDismiss: () -> Unit, onPick: (Long) -> Unit) {
    // A local-midnight due date is shifted to the UTC midnight of the same calendar day, so the
    // picker highlights that day in any time zone. A null due date leaves nothing selected.
    val state = rememberDatePickerState(initialSelectedDateMillis = initial?.let { localStartToUtcMillis(it) })
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { onPick(utcMillisToLocalStart(it)) }
                onDismiss()
            }) { Text("확인") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
    ) { DatePicker(state) }
}

/** 작업의 완료 여부를 뒤집는다. 완료 시각은 TaskStore.toggle과 같이 기록하거나 지운다. */
fun toggle(list: List<TaskItem>, task: TaskItem): List<TaskItem> {
    // One timestamp serves the whole call. Only the item with the matching id changes, and an id
    // not in the list gives an equal list back.
    val now = System.currentTimeMillis()
    return list.map {
        // completedAt follows the old done value: an open task becomes done with now, and a done
        // task reopens with completedAt null.
        if (it.id == task.id) it.copy(done = !it.done, completedAt = if (!it.done) now else null) else it
    }
}

/** 새 목록을 보여 주고 저장한 뒤 모든 위젯을 다시 그린다. */
fun commit(context: Context, scope: CoroutineScope, tasks: MutableState<List<TaskItem>>, list: List<TaskItem>) {
    // The state is set first so the screen redraws at once. The save comes next, and the widget
    // refresh is launched only after save has been called.
    tasks.value = list
    TaskStore.save(context, list)
    scope.launch { updateAllEisenhowerWidgets(context) }
}

// 사분면 카드: 번호·제목·부제, 저장 순서대로의 작업 행, 추가 버튼.
@Composable
fun QuadrantCell(
    q: Quadrant,
    tasks: List<TaskItem>,
    modifier: Modifier,
    onToggle: (TaskItem) -> Unit,
    onMenu: (TaskItem) -> Unit,
    onAdd: () -> Unit,
) {
    Card(
        modifier = modifier.fillMaxHeight().padding(6.dp),
        colors = CardDefaults.cardColors(containerColor = q.tint),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("${q.number} ${q.title}", color = q.color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text(q.subtitle, color = GRAY, fontSize = 11.sp)
            }
            IconButton(onClick = onAdd) { Icon(Icons.Filled.Add, "${q.title}에 추가", tint = q.color) }
        }
        // Every task is passed in and filtered here, keeping stored order. Done tasks stay listed,
        // grayed and struck through, whereas the widget hides them.
        Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
            tasks.filter { it.quadrant == q }.forEach { t ->
                // 행 전체가 체크 상자처럼 눌린다. 메뉴 버튼은 따로 눌린다.
                Row(
                    modifier = Modifier.toggleable(t.done, role = Role.Checkbox) { onToggle(t) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checkbox has a null handler, so a tap reaches only the row's toggleable
                    // and the task is toggled once.
                    Checkbox(t.done, null, colors = CheckboxDefaults.colors(checkedColor = q.color))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            t.title,
                            fontSize = 13.sp,
                            color = if (t.done) GRAY else Color.Unspecified,
                            textDecoration = if (t.done) TextDecoration.LineThrough else null,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Shown only when a due date is set, in dueShort's form.
                        t.dueDate?.let { Text(dueShort(it), color = GRAY, fontSize = 11.sp) }
                    }
                    IconButton(onClick = { onMenu(t) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.MoreVert, "${t.title} 메뉴", tint = GRAY)
                    }
                }
            }
        }
    }
}

/** 로컬 날짜의 짧은 라벨, 예: "12/18 (금)". */
fun dueShort(millis: Long): String {
    // The millis are read as a local date, so a local-midnight due date keeps its calendar day.
    // The weekday is always Korean, whatever the device locale. Month and day have no leading
    // zeros, e.g. March 5 gives "3/5".
    val d = millis.toLocalDate()
    return "${d.monthValue}/${d.dayOfMonth} (${d.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.KOREAN)})"
}

/**
 * Emits an icon, a 6dp gap and the text with no container, so the caller's row-like slot lays them
 * out side by side.
 */
@Composable
fun WidgetButtonLabel() {
    Icon(Icons.Filled.Widgets, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("위젯")
}

/**
 * Supplies the three widget names from string resources. MatrixScreenMenuItems receives the scope,
 * context and widgetMenu it needs for pinning.
 */
@Composable
fun ColumnScope.WidgetMenuContent(scope: CoroutineScope, context: Context, widgetMenu: MutableState<Boolean>) {
    MatrixScreenMenuItems(
        scope, context, widgetMenu,
        eisenhowerLabel = { Text(stringResource(R.string.widget_matrix_label)) },
        calendarLabel = { Text(stringResource(R.string.widget_calendar_label)) },
        focusLabel = { Text(stringResource(R.string.widget_focus_label)) },
    )
}

/** 메뉴를 닫고 런처에 해당 리시버의 위젯 고정을 요청한다. */
fun pinWidget(
    scope: CoroutineScope,
    widgetMenu: MutableState<Boolean>,
    context: Context,
    receiverClass: Class<out GlanceAppWidgetReceiver>,
) {
    // The menu closes right away, before the suspending pin request is launched in the scope.
    widgetMenu.value = false
    scope.launch { GlanceAppWidgetManager(context).requestPinGlanceAppWidget(receiverClass) }
}
