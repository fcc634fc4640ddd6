package com.synolor.eisenhower

import java.util.UUID

/**
 * The id and createdAt defaults are evaluated per construction. copy() keeps them, so copies share
 * identity.
 */
data class TaskItem(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val urgent: Boolean,
    val important: Boolean,
    val done: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val dueDate: Long? = null,      // 사용자 지정 마감일 (해당 날짜 자정, 로컬 자정). 없으면 null = 미정
) {
    // 마감일은 사분면 분류에 관여하지 않는다.
    val quadrant: Quadrant
        get() = Quadrant.from(urgent, important)
}
