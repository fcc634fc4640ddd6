/*
 * Draws the current month as a Sunday-first calendar grid for the home screen. Each day shows a
 * badge with the number of unfinished tasks due on it. Tasks are read from TaskStore on every
 * composition and grouped by local day through dueByDay. Each in-month cell starts MainActivity
 * for its date when tapped, and blank cells pad the grid before the first day and after the last.
 */
package com.synolor.eisenhower.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.synolor.eisenhower.GRAY
import com.synolor.eisenhower.MainActivity
import com.synolor.eisenhower.TaskItem
import com.synolor.eisenhower.TaskStore
import com.synolor.eisenhower.startMillis
import com.synolor.eisenhower.toLocalDate
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

class CalendarWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { CalendarWidgetContent() }
    }
}

/** 날짜별 남은(미완료) 할 일 개수 맵. */
private fun dueByDay(tasks: List<TaskItem>, zone: ZoneId): Map<LocalDate, Int> {
    // Skips done tasks and tasks with no due date. Two open tasks due the same day give that day a
    // count of 2.
    val m = HashMap<LocalDate, Int>()
    for (t in tasks) {
        if (t.done) continue
        val d = t.dueDate ?: continue
        // The due time is turned into a calendar day in the given zone, so the grouping depends on
        // the device time zone.
        val day = d.toLocalDate(zone)
        m[day] = (m[day] ?: 0) + 1
    }
    return m
}

@Composable
private fun CalendarWidgetContent() {
    val ctx = LocalContext.current
    val prefs = currentState<Preferences>()
    prefs[REV] // REV 읽기로 갱신 시 재구성 유도
    // The load runs on every composition. On a fresh install it can also seed the sample tasks.
    val tasks = TaskStore.load(ctx)
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val ym = YearMonth.from(today)
    // DayOfWeek.value runs from Monday=1 to Sunday=7, so % 7 gives Sunday=0 through Saturday=6. A
    // month starting on Wednesday gets 3 blank leading cells.
    val firstDowSun0 = (ym.atDay(1).dayOfWeek.value) % 7 // 일요일 시작
    val daysInMonth = ym.lengthOfMonth()
    val due = dueByDay(tasks, zone)
    // Only days in this month are counted, so overdue tasks from earlier months are left out of
    // the header total.
    val monthTotal = due.filterKeys { YearMonth.from(it) == ym }.values.sum()
    // This is ceiling division into weeks. A month starting on Saturday (6) with 31 days gives
    // (6+31+6)/7 = 6 rows. A 28-day month starting on Sunday gives 4.
    val rows = (firstDowSun0 + daysInMonth + 6) / 7

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(Color.White)
            .padding(10.dp)
    ) {
        Row(modifier = GlanceModifier.fillMaxWidth()) {
            Text(
                text = "${ym.year}.${ym.monthValue}",
                style = TextStyle(color = ColorProvider(Color(0xFF1C1C1E)), fontSize = 15.sp, fontWeight = FontWeight.Bold),
            )
            Text(
                text = "  ·  예정 ${monthTotal}건",
                style = TextStyle(color = ColorProvider(GRAY), fontSize = 12.sp),
            )
        }
        Row(modifier = GlanceModifier.fillMaxWidth().padding(top = 6.dp, bottom = 2.dp)) {
            // Index 0 is Sunday, which matches column 0 and isSunday below.
            listOf("일", "월", "화", "수", "목", "금", "토").forEachIndexed { i, w ->
                Text(
                    text = w,
                    modifier = GlanceModifier.defaultWeight(),
                    style = TextStyle(
                        color = ColorProvider(if (i == 0) Color(0xFFFF3B30) else GRAY),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    ),
                )
            }
        }
        for (r in 0 until rows) {
            Row(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
                for (c in 0 until 7) {
                    val index = r * 7 + c
                    // With an offset of 3, indexes 0 to 2 give days of 0 or less and render blank,
                    // and index 3 gives day 1.
                    val day = index - firstDowSun0 + 1
                    val inMonth = day in 1..daysInMonth
                    val date = if (inMonth) ym.atDay(day) else null
                    val clickable = date?.let {
                        actionStartActivity(
                            Intent(ctx, MainActivity::class.java).apply {
                                // The date goes into the URI as an epoch day, and the extra
                                // carries the start of that day in milliseconds.
                                data = Uri.parse("eisenhower://day/${it.toEpochDay()}")
                                putExtra("due_day_millis", it.startMillis(zone))
                                // NEW_TASK is needed to start an activity from outside an
                                // activity. CLEAR_TOP reuses an existing MainActivity and removes
                                // whatever sits above it.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            },
                        )
                    }
                    DayCell(
                        day = if (inMonth) day else null,
                        isToday = date == today,
                        dueCount = if (date != null) (due[date] ?: 0) else 0,
                        isPast = date?.isBefore(today) == true,
                        isSunday = c == 0,
                        clickable = clickable,
                        modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
                    )
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    day: Int?,
    isToday: Boolean,
    dueCount: Int,
    isPast: Boolean,
    isSunday: Boolean,
    clickable: Action?,
    modifier: GlanceModifier,
) {
    // An out-of-month cell is an empty Box that still takes its weighted share, which keeps the
    // columns aligned.
    if (day == null) {
        Box(modifier = modifier) {}
        return
    }
    var m = modifier.padding(1.dp)
    // The caller builds an action for every in-month day, so only blank cells are left without a
    // click.
    if (clickable != null) m = m.clickable(clickable)
    // 오늘=파랑 채움+흰 숫자, 일요일=빨강, 평일=기본.
    val numBg = if (isToday) Color(0xFF007AFF) else Color(0x00FFFFFF)
    val numFg = when {
        isToday -> Color.White
        isSunday -> Color(0xFFFF3B30)
        else -> Color(0xFF1C1C1E)
    }
    val badge = if (isPast) Color(0xFFFF3B30) else Color(0xFF007AFF) // 지남=빨강, 예정=파랑
    Box(modifier = m, contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A 22dp box with an 11dp corner radius draws as a circle.
            Box(
                modifier = GlanceModifier.size(22.dp).background(numBg).cornerRadius(11.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "$day",
                    style = TextStyle(
                        color = ColorProvider(numFg),
                        fontSize = 11.sp,
                        fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                    ),
                )
            }
            // Days with no open tasks due show no badge and no spacer.
            if (dueCount > 0) {
                Spacer(GlanceModifier.height(2.dp))
                Box(
                    modifier = GlanceModifier
                        .background(badge)
                        .cornerRadius(6.dp)
                        .padding(horizontal = 5.dp),
                ) {
                    Text(
                        text = "$dueCount",
                        style = TextStyle(color = ColorProvider(Color.White), fontSize = 8.sp, fontWeight = FontWeight.Bold),
                    )
                }
            }
        }
    }
}
