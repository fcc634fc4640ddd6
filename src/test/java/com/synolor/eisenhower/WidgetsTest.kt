/*
 * Exercises the three home-screen widgets through HomeScreen: each test places one widget, runs
 * the app's refresh, waits for drawn text, and taps a row or day as a launcher would. Expected
 * texts come from the sample tasks seeded on first load. Results are checked both on the redrawn
 * widget and in TaskStore.
 */
package com.synolor.eisenhower

import com.synolor.eisenhower.HomeScreen.place
import com.synolor.eisenhower.HomeScreen.refresh
import com.synolor.eisenhower.HomeScreen.tap
import com.synolor.eisenhower.HomeScreen.waitFor
import com.synolor.eisenhower.widget.CalendarWidgetReceiver
import com.synolor.eisenhower.widget.EisenhowerWidgetReceiver
import com.synolor.eisenhower.widget.FocusWidgetReceiver
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Before
    fun newProcess() = HomeScreen.newProcess()

    /**
     * first throws when the title is absent, so a missing task fails the test at once.
     */
    private fun stored(title: String) = TaskStore.load(HomeScreen.app).first { it.title == title }

    @Test
    fun matrixShowsThreeOpenTasksAQuadrantAndTicksARow() {
        val id = place(EisenhowerWidgetReceiver::class.java)
        refresh()
        val shown = waitFor(id) { it.isNotEmpty() }
        // Titles from all four quadrants show the grid was drawn.
        assertTrue(shown.containsAll(listOf("1 지금 하기", "2 계획하기", "3 위임하기", "4 줄이기", "관리비 납부", "뉴스 몰아보기")))
        assertFalse("병원 예약 확인" in shown) // the fourth open task of DO_NOW

        tap(id, "세금 신고 마감 처리")
        // Ticking the first DO_NOW task lets the fourth move up into the three shown.
        val after = waitFor(id) { "병원 예약 확인" in it }
        assertTrue(stored("세금 신고 마감 처리").done)
        assertFalse("세금 신고 마감 처리" in after)
    }

    @Test
    fun focusCountsOpenDoNowTasksAndTicksARow() {
        val id = place(FocusWidgetReceiver::class.java)
        refresh()
        // The focus widget shows its heading, the open count, then a box glyph and title for each
        // open DO_NOW task. Only three of the four appear.
        assertEquals(
            listOf("지금 하기", "4", "☐", "세금 신고 마감 처리", "☐", "거래처 미팅 자료", "☐", "관리비 납부"),
            waitFor(id) { it.isNotEmpty() },
        )
        tap(id, "거래처 미팅 자료")
        // The count drops from 4 to 3 once the tapped task is done.
        assertEquals("3", waitFor(id) { it.getOrNull(1) == "3" }[1])
        assertTrue(stored("거래처 미팅 자료").done)
    }

    @Test
    fun calendarCountsThisMonthsDueTasksAndOpensTheAppOnADay() {
        val id = place(CalendarWidgetReceiver::class.java)
        refresh()
        val shown = waitFor(id) { it.isNotEmpty() }
        val month = YearMonth.now()
        // Counts every stored task due in the current month, whether done or not, to match the
        // widget's figure.
        val due = TaskStore.load(HomeScreen.app).count { t -> t.dueDate?.let { YearMonth.from(it.toLocalDate()) } == month }
        // The first three texts are the unpadded year.month heading, this month's due count and
        // the first weekday label.
        assertEquals(listOf("${month.year}.${month.monthValue}", "  ·  예정 ${due}건", "일"), shown.take(3))

        // Every month has a 28th, so this tap always finds its day.
        tap(id, "28")
        val started = shadowOf(HomeScreen.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The calendar widget opens the app with that day's local midnight as due_day_millis.
        assertEquals(LocalDate.now().withDayOfMonth(28).startMillis(), started.getLongExtra("due_day_millis", -1))
    }
}
