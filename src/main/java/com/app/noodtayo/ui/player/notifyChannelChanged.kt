/*
 * Passes the name of the channel at readCurrentIndex(currentIndex) to onChannelChanged.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableIntState
import com.app.noodtayo.data.Channel

fun notifyChannelChanged(
    channelList: List<Channel>,
    currentIndex: MutableIntState,
    onChannelChanged: (String) -> Unit,
) {
    // getOrNull gives null for an out-of-range index, so nothing is reported then.
    val channel = channelList.getOrNull(readCurrentIndex(currentIndex)) ?: return
    onChannelChanged(channel.name)
}
