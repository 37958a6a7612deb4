/*
 * Waits briefly, then scrolls the list to the given item, using the offset for every item but the
 * first.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal suspend fun tvChannelScrollEffect(listState: LazyListState, index: Int, focusScrollOffset: Int) {
    delay(50)
    // Index 0 always lands at offset 0, so the first item sits flush at the top.
    listState.scrollToItem(index, if (index == 0) 0 else focusScrollOffset)
}
