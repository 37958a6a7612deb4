/*
 * Jumps the channel list, without animation, to its first item at zero offset.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollChannelListToTop(
    channelListState: LazyListState
) {
    channelListState.scrollToItem(0, 0)
}
