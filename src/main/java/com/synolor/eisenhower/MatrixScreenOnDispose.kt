/*
 * A DisposableEffect result that removes the given observer from its owner's lifecycle when the
 * effect leaves composition or restarts.
 */
package com.synolor.eisenhower

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MatrixScreenOnDispose(
    val lifecycleOwner: LifecycleOwner,

    val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
