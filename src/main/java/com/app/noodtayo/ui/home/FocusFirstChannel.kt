/*
 * Requests focus for the first channel in the given list, after a short pause, through the
 * requester that getChannelFocus returns for its name.
 */
package com.app.noodtayo.ui.home

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import com.app.noodtayo.data.Channel

internal class FocusFirstChannel(
    private val list: List<Channel>,
    private val channelFocusMap: SnapshotStateMap<String, FocusRequester>,
    private val vm: HomeViewModel
) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(50)
        try {
            // An empty list or a failed focus request throws here, and the catch drops it.
            getChannelFocus(channelFocusMap, vm, list[0].name).requestFocus()
        } catch (e: Exception) {
        }
    }
}
