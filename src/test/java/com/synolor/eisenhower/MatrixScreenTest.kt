/*
 * Drives MainActivity with Compose test APIs on a Robolectric JVM, checking both what the screen
 * shows and what TaskStore holds afterwards. Each test starts with HomeScreen.newProcess and
 * relies on the eleven sample tasks seeded on first load, whose titles and quadrants are fixed.
 * start can pass due_day_millis as the calendar widget does, stored reads a task back by title,
 * and pickDay15 confirms the 15th of the current month in the date picker.
 */
package com.synolor.eisenhower

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.synolor.eisenhower.widget.CalendarWidgetReceiver
import com.synolor.eisenhower.widget.FocusWidgetReceiver
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatrixScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app get() = HomeScreen.app
    /**
     * Every month has a 15th, so this date exists whenever the tests run. It is in the current
     * month, which the picker shows when no date is set.
     */
    private val day15 = LocalDate.now().withDayOfMonth(15)

    private fun start(day: Long? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply { day?.let { putExtra("due_day_millis", it) } })

    @Before
    fun newProcess() = HomeScreen.newProcess()

    /**
     * Returns null when no stored task has that title. With duplicate titles the first match wins.
     */
    private fun stored(title: String) = TaskStore.load(app).firstOrNull { it.title == title }

    private fun pickDay15() {
        // The picker's day cell is found by a Locale.US date inside its text, e.g. "December 15,
        // 2026". The click-action filter keeps only the clickable cell.
        val label = day15.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        rule.onNode(hasText(label, substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("확인").performClick()
    }

    @Test
    fun firstRunShowsTheSampleMatrixAndOpenCount() {
        start()
        rule.onNodeWithText("아이젠하워").assertExists()
        // All eleven samples are open on first run.
        rule.onNodeWithText("오늘 · 남은 할 일 11").assertExists()
        Quadrant.entries.forEach { rule.onNodeWithText("${it.number} ${it.title}").assertExists() }
        rule.onNodeWithText("뉴스 몰아보기").assertExists()
    }

    @Test
    fun addsATrimmedTaskThatSurvivesARestartAndABlankTitleAddsNothing() {
        val scenario = start()
        rule.onNodeWithContentDescription("계획하기에 추가").performClick()
        // Confirming with an empty title closes the dialog and leaves the eleven samples as they
        // were.
        rule.onNodeWithText("추가").performClick()
        assertEquals(11, TaskStore.load(app).size)

        rule.onNodeWithContentDescription("계획하기에 추가").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("  장보기 ")
        rule.onNodeWithText("추가").performClick()
        // Saved with its spaces trimmed, under the quadrant whose add button was pressed.
        assertEquals(Quadrant.SCHEDULE, stored("장보기")!!.quadrant)
        rule.onNodeWithText("오늘 · 남은 할 일 12").assertExists()

        // recreate rebuilds the activity and its remembered state. The task reappears because it
        // was saved.
        scenario.recreate()
        rule.onNodeWithText("장보기").assertExists()
    }

    @Test
    fun ticksAndUnticksATaskAndRedrawsThePlacedWidgets() {
        // The focus widget is placed before start, so the app's refresh after the tick redraws it.
        // Its second text is the open DO_NOW count, 4 before the tick and 3 after.
        val focus = HomeScreen.place(FocusWidgetReceiver::class.java)
        start()
        // The row merges its children, so the node found by title is the toggleable row and
        // carries the On state.
        rule.onNodeWithText("세금 신고 마감 처리").performClick().assertIsOn()
        assertNotNull(stored("세금 신고 마감 처리")!!.completedAt)
        rule.onNodeWithText("오늘 · 남은 할 일 10").assertExists()
        assertEquals("3", HomeScreen.waitFor(focus) { it.getOrNull(1) == "3" }.getOrNull(1))

        // A second tap reopens the task and clears completedAt.
        rule.onNodeWithText("세금 신고 마감 처리").performClick().assertIsOff()
        val task = stored("세금 신고 마감 처리")!!
        assertFalse(task.done)
        assertNull(task.completedAt)
    }

    @Test
    fun deletesATaskFromItsMenu() {
        start()
        // The menu button is found by its "<title> 메뉴" description.
        rule.onNodeWithContentDescription("뉴스 몰아보기 메뉴").performClick()
        rule.onNodeWithText("삭제").performClick()
        rule.onNodeWithText("뉴스 몰아보기").assertDoesNotExist()
        assertNull(stored("뉴스 몰아보기"))
    }

    @Test
    fun setsAndClearsADueDateFromTheMenu() {
        start()
        rule.onNodeWithContentDescription("SNS 피드 구경 메뉴").performClick()
        rule.onNodeWithText("마감일 설정").performClick()
        pickDay15()
        assertEquals(day15.startMillis(), stored("SNS 피드 구경")!!.dueDate)
        // The row's merged text now also holds the short due label.
        rule.onNodeWithText("SNS 피드 구경").assert(hasText(dueShort(day15.startMillis())))

        rule.onNodeWithContentDescription("SNS 피드 구경 메뉴").performClick()
        // This option exists only because a due date was just set.
        rule.onNodeWithText("마감일 해제").performClick()
        assertNull(stored("SNS 피드 구경")!!.dueDate)
    }

    @Test
    fun openedOnADayTheAddPopupStartsAtThatDay() {
        start(day = day15.startMillis())
        rule.onNodeWithContentDescription("줄이기에 추가").performClick()
        // The add dialog already shows the launch day before anything is picked.
        rule.onNodeWithText("마감일 · ${dueShort(day15.startMillis())}").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("산책")
        rule.onNodeWithText("추가").performClick()
        assertEquals(day15.startMillis(), stored("산책")!!.dueDate)
    }

    @Test
    fun pinsAWidgetFromTheWidgetMenu() {
        val manager = AppWidgetManager.getInstance(app)
        // Enables pin requests in the shadow manager, which then binds the widget as though the
        // user had accepted.
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        start()
        rule.onNodeWithText("위젯").performClick()
        rule.onNodeWithText("캘린더 위젯").performClick()
        // The pin request runs in a coroutine, so the test waits for idle before counting bound
        // ids.
        rule.waitForIdle()
        assertEquals(1, manager.getAppWidgetIds(ComponentName(app, CalendarWidgetReceiver::class.java)).size)
        // The menu is gone because pinWidget closed it.
        rule.onNodeWithText("캘린더 위젯").assertDoesNotExist()
    }
}
