/*
 * Scrolls a lazy list to an item with animation, waits 50 ms, then requests focus, ignoring any
 * exception.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusAndScroll(listState: LazyListState, idx: Int, requester: FocusRequester) {
    listState.animateScrollToItem(idx)
    delay(50)
    try { requester.requestFocus() } catch(e: Exception) {}
}
