/*
 * After a channel is removed, focuses the channel now at the removed position, or the tab at index
 * 2 when the filtered list is empty; the channel is then scrolled into view only while tab 2 is
 * selected.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusChannelAfterRemoval(
    vm: HomeViewModel,
    tabFocusRequesters: List<FocusRequester>,
    removedIdx: Int,
    channelListState: LazyListState,
    channelFocusMap: SnapshotStateMap<String, FocusRequester>
) {
    val newList = vm.filteredList

    if (newList.isEmpty()) {
        try {
            tabFocusRequesters[2].requestFocus()
        } catch (_: Exception) {
        }
        return
    }

    // Clamps to the shrunken list: removing the last of 5 channels (index 4) leaves 4, so focus
    // moves to index 3.
    val nextFocusIdx = removedIdx.coerceIn(0, newList.size - 1)

    if (nextFocusIdx >= newList.size) return

    // ---- FOCUS ----
    val targetChannel = newList[nextFocusIdx]

    try {
        channelFocusMap.getFocus(vm, targetChannel.name).requestFocus()
    } catch (_: Exception) {
    }

    delay(50)

    // ---- SCROLL ----
    if (vm.tabIndex != 2) return

    // keep the focused item below the top edge of the list
    try {
        channelListState.scrollToItem(
            nextFocusIdx,
            FOCUS_SCROLL_OFFSET
        )
    } catch (_: Exception) {
    }
}
