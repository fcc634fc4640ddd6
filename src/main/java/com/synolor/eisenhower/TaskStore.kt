/*
 * Keeps the task list as one JSON array string in private SharedPreferences, with no in-memory
 * cache. Each change (add, toggle, delete, setDueDate) loads the whole list, builds a new list and
 * writes it back, so the last save wins. load fills in the sample tasks only when no string is
 * stored and the seeded flag is unset. A stored string that fails to parse reads as an empty list.
 */
package com.synolor.eisenhower

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

object TaskStore {
    private const val PREFS = "eisenhower_prefs"
    private const val KEY = "tasks_v2"
    private const val SEEDED = "seeded_v2"

    fun load(context: Context): List<TaskItem> {
        val prefs = context.prefs()
        val raw = prefs.getString(KEY, null)
        // A null string means nothing has been saved under KEY yet.
        if (raw == null) {
            // 앱 최초 실행 시에만 샘플 데이터를 한 번 채운다.
            // 사용자가 작업을 모두 지우면 빈 상태를 유지한다(샘플이 되살아나지 않음).
            if (!prefs.getBoolean(SEEDED, false)) {
                val seed = sampleTasks()
                // The list is written before the flag is set. If the flag write is lost, the next
                // load still finds the saved string and never reaches this branch.
                save(context, seed)
                prefs.edit().putBoolean(SEEDED, true).apply()
                return seed
            }
            return emptyList()
        }
        // Any parse failure, such as bad JSON or a missing id, title, urgent or important field,
        // drops the whole list rather than just the bad entry.
        return runCatching { decode(raw) }.getOrDefault(emptyList())
    }

    fun save(context: Context, tasks: List<TaskItem>) {
        // commit()으로 동기 저장한다.
        context.prefs().edit().putString(KEY, encode(tasks)).commit()
    }

    fun add(context: Context, title: String, quadrant: Quadrant) {
        // On first run load seeds the samples, so the new task is appended after them. The title
        // is trimmed, but an empty result is still stored.
        val list = load(context) + TaskItem(
            title = title.trim(),
            urgent = quadrant.isUrgent,
            important = quadrant.isImportant
        )
        save(context, list)
    }

    fun toggle(context: Context, id: String) {
        // One timestamp is taken before mapping, so every matching entry gets the same
        // completedAt.
        val now = System.currentTimeMillis()
        // An id that matches nothing leaves the list unchanged, though it is still saved. Entries
        // that share an id are all flipped.
        val list = load(context).map {
            if (it.id == id) {
                val nowDone = !it.done
                // 완료로 전환하는 시점을 기록한다.
                // 미완료로 되돌리면 기록을 지운다.
                it.copy(done = nowDone, completedAt = if (nowDone) now else null)
            } else it
        }
        save(context, list)
    }

    fun delete(context: Context, id: String) {
        // Removes every entry with this id. An unknown id just rewrites the same list.
        save(context, load(context).filterNot { it.id == id })
    }

    /** 마감일 설정(밀리초) 또는 해제(null). */
    fun setDueDate(context: Context, id: String, due: Long?) {
        val list = load(context).map { if (it.id == id) it.copy(dueDate = due) else it }
        save(context, list)
    }

    private fun Context.prefs(): SharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun encode(tasks: List<TaskItem>): String {
        val arr = JSONArray()
        tasks.forEach { t ->
            arr.put(
                JSONObject()
                    .put("id", t.id)
                    .put("title", t.title)
                    .put("urgent", t.urgent)
                    .put("important", t.important)
                    .put("done", t.done)
                    .put("createdAt", t.createdAt)
                    .put("completedAt", t.completedAt ?: JSONObject.NULL)
                    .put("dueDate", t.dueDate ?: JSONObject.NULL)
            )
        }
        return arr.toString()
    }

    private fun decode(raw: String): List<TaskItem> {
        val arr = JSONArray(raw)
        val out = mutableListOf<TaskItem>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                TaskItem(
                    id = o.getString("id"),
                    title = o.getString("title"),
                    urgent = o.getBoolean("urgent"),
                    important = o.getBoolean("important"),
                    done = o.optBoolean("done", false),
                    createdAt = o.optLong("createdAt", System.currentTimeMillis()),
                    completedAt = if (o.isNull("completedAt")) null else o.getLong("completedAt"),
                    dueDate = if (o.has("dueDate") && !o.isNull("dueDate")) o.getLong("dueDate") else null
                )
            )
        }
        return out
    }

    // 1사분면(긴급+중요)부터 4사분면까지의 샘플 작업.
    // 마감일은 오늘 기준으로 계산한다. 음수면 연체, 0은 당일을 뜻한다.
    private fun sampleTasks(): List<TaskItem> {
        // Due dates are taken from the day of seeding and stay fixed once saved. For example,
        // due(-1) seeded on the 10th stays the 9th.
        val today = LocalDate.now()
        fun due(daysFromToday: Long) = today.plusDays(daysFromToday).startMillis()
        return listOf(
            TaskItem(title = "세금 신고 마감 처리", urgent = true, important = true, dueDate = due(0)),
            TaskItem(title = "거래처 미팅 자료", urgent = true, important = true, dueDate = due(2)),
            TaskItem(title = "관리비 납부", urgent = true, important = true, dueDate = due(-1)),
            TaskItem(title = "병원 예약 확인", urgent = true, important = true),
            TaskItem(title = "운동 루틴 시작", urgent = false, important = true, dueDate = due(1)),
            TaskItem(title = "독서 30분", urgent = false, important = true, dueDate = due(3)),
            TaskItem(title = "포트폴리오 정리", urgent = false, important = true, dueDate = due(9)),
            TaskItem(title = "택배 반품 접수", urgent = true, important = false, dueDate = due(0)),
            TaskItem(title = "영수증 정리", urgent = true, important = false, dueDate = due(5)),
            TaskItem(title = "SNS 피드 구경", urgent = false, important = false),
            TaskItem(title = "뉴스 몰아보기", urgent = false, important = false)
        )
    }
}
