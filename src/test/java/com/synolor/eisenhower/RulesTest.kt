/*
 * Checks the data rules beneath the UI without drawing anything: TaskStore seeding, malformed
 * input and round trips, the time-zone conversions for due dates, and Quadrant.from. The tests
 * read and write the Robolectric application's real SharedPreferences store.
 */
package com.synolor.eisenhower

import android.content.Context
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context get() = HomeScreen.app

    @Test
    fun taskStoreSeedsSamplesOnlyOnceAndAnEmptiedListStaysEmpty() {
        // The first load seeds 11 tasks, and a second load returns the same list. Deleting all of
        // them must leave the list empty rather than seeding again.
        val first = TaskStore.load(context)
        assertEquals(11, first.size)
        assertEquals(first, TaskStore.load(context))
        first.forEach { TaskStore.delete(context, it.id) }
        assertEquals(emptyList<TaskItem>(), TaskStore.load(context))
    }

    @Test
    fun taskStoreReadsAMalformedStoreAsEmpty() {
        // This stored task lacks the urgent and important flags. The whole list must then load as
        // empty, not partly.
        context.getSharedPreferences("eisenhower_prefs", Context.MODE_PRIVATE).edit()
            .putString("tasks_v2", """[{"id":"a","title":"no flags"}]""").commit()
        assertEquals(emptyList<TaskItem>(), TaskStore.load(context))
    }

    @Test
    fun taskStoreKeepsEveryFieldThroughSaveAndLoad() {
        // Task "a" sets every field away from its default, so a field lost in saving would break
        // equality.
        val tasks = listOf(
            TaskItem(title = "a", urgent = true, important = false, done = true, createdAt = 5, completedAt = 7, dueDate = 9),
            TaskItem(title = "b", urgent = false, important = true),
        )
        TaskStore.save(context, tasks)
        assertEquals(tasks, TaskStore.load(context))
    }

    @Test
    fun dueDatesKeepTheirCalendarDayAcrossTimeZones() {
        val day = LocalDate.of(2026, 12, 18)
        // For 2026-12-18, Seoul (UTC+9) local midnight comes 9 hours before UTC midnight, and Los
        // Angeles (UTC−8) comes 8 hours after. Both must map to the same UTC midnight and back.
        val utcMidnight = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        for (zone in listOf(ZoneId.of("Asia/Seoul"), ZoneId.of("America/Los_Angeles"))) {
            assertEquals(utcMidnight, localStartToUtcMillis(day.startMillis(zone), zone))
            assertEquals(day.startMillis(zone), utcMillisToLocalStart(utcMidnight, zone))
            assertEquals(day, day.startMillis(zone).toLocalDate(zone))
        }
    }

    @Test
    fun quadrantFromUrgencyAndImportance() {
        assertEquals(Quadrant.DELEGATE, Quadrant.from(urgent = true, important = false))
        // Every quadrant must round-trip through its own flags, so the four quadrants have four
        // distinct combinations.
        Quadrant.entries.forEach { assertEquals(it, Quadrant.from(it.isUrgent, it.isImportant)) }
    }
}
