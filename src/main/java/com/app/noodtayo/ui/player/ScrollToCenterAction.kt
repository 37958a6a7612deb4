/*
 * Animates the strip list to the item at index, offset by minus centerOffsetPx to pull it toward
 * the middle. Negative indices clamp to 0, and any scroll exception is ignored.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToCenterAction(
    private val scope: CoroutineScope,
    private val stripListState: LazyListState,
    private val index: Int,
    private val centerOffsetPx: Int
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                stripListState.animateScrollToItem(Math.max(0, index), -centerOffsetPx)
            } catch (_: Exception) {}
        }
    }
}
