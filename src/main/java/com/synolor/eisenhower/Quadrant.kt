/*
 * Enumerates the four urgent/important quadrants with a number, labels and an accent color. from
 * maps the two flags to a quadrant, and isUrgent and isImportant map it back, so from(q.isUrgent,
 * q.isImportant) returns q for each constant.
 */
package com.synolor.eisenhower

import androidx.compose.ui.graphics.Color

enum class Quadrant(
    val number: Int,
    val title: String,
    val subtitle: String,
    val color: Color
) {
    DO_NOW(1, "지금 하기", "중요 · 긴급", Color(0xFFFF3B30)),
    SCHEDULE(2, "계획하기", "중요 · 안 급함", Color(0xFF34C759)),
    DELEGATE(3, "위임하기", "안 중요 · 긴급", Color(0xFF007AFF)),
    ELIMINATE(4, "줄이기", "안 중요 · 안 급함", Color(0xFFAF52DE));

    companion object {
        fun from(urgent: Boolean, important: Boolean): Quadrant = when {
            important && urgent -> DO_NOW
            important && !urgent -> SCHEDULE
            !important && urgent -> DELEGATE
            else -> ELIMINATE
        }
    }

    /**
     * Same hue at 16% opacity.
     */
    val tint: Color
        get() = color.copy(alpha = .16f)
    val isUrgent:Boolean
        get() = this == DO_NOW || this == DELEGATE
    val isImportant:Boolean
        get() = this == DO_NOW || this == SCHEDULE
}
