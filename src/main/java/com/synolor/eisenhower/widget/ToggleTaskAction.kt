/*
 * Reads the task id that a widget click carries under idKey, then toggles that task in TaskStore
 * and redraws the widgets, both through the application context.
 */
package com.synolor.eisenhower.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.synolor.eisenhower.TaskStore

/**
 * 위젯에서 체크박스를 누르면 TaskStore를 직접 갱신하고,
 * 모든 위젯을 다시 그린다.
 */
class ToggleTaskAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appCtx = context.applicationContext
        // A click without a task id returns here and changes nothing.
        val id = parameters[idKey] ?: return
        TaskStore.toggle(appCtx, id)
        updateAllEisenhowerWidgets(appCtx)
    }

    companion object {
        val idKey = ActionParameters.Key<String>("taskId")
    }
}
