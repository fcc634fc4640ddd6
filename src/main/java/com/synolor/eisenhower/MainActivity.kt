/*
 * Keeps the due day from the launching intent as observable state and hands it to MatrixScreen
 * inside MaterialTheme. onCreate and onNewIntent both refresh it through readDay, so a new intent
 * updates the screen in place.
 */
package com.synolor.eisenhower

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {

    // 인텐트의 "due_day_millis"로 받은 마감일. MatrixScreen에 전달된다.
    private val selectedDay = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        selectedDay.value = readDay(intent)
        setContent {
            MaterialTheme {
                MatrixScreen(selectedDay = selectedDay)
            }
        }
    }

    // 새 인텐트가 들어오면 마감일을 다시 읽는다.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the new one.
        setIntent(intent)
        selectedDay.value = readDay(intent)
    }

    private fun readDay(i: Intent?): Long? {
        val v = i?.getLongExtra("due_day_millis", -1L) ?: -1L
        // Zero, negative and missing values, including the -1 default, become null.
        return if (v > 0) v else null
    }
}
