/*
 * Resets the channel list to its top, then brings category catIdx into view and focuses it; an
 * out-of-range index stops after that reset.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.yield

internal suspend fun focusCategoryItemWithChannelReset(
    channelListState: LazyListState,
    catIdx: Int,
    categoryFocusRequesters: List<FocusRequester>,
    categoryListState: LazyListState
) {
    channelListState.scrollToItem(0, 0)

    if (catIdx == -1 || catIdx >= categoryFocusRequesters.size) return

    // Scroll so the item sits a couple of rows below the top
    try {
        // For example, catIdx 5 scrolls to item 3, leaving two rows above it; indices 0 to 2
        // scroll to 0.
        val scrollTarget = if (catIdx <= 2) 0 else catIdx - 2
        categoryListState.scrollToItem(scrollTarget, 0)
    } catch (_: Exception) {
    }

    yield()

    try {
        categoryFocusRequesters[catIdx].requestFocus()
    } catch (_: Exception) {
    }
}
