/*
 * Only when readShowChannelStrip returns true, marks the gear visible, waits 50 ms, scrolls the
 * channel strip to its first item and then focuses the gear.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun revealGearAndScrollStrip(
    stripListState: LazyListState,
    gearFocusRequester: FocusRequester,
    showChannelStrip: MutableState<Boolean>,
    gearVisible: MutableState<Boolean>,
) {
    if (!readShowChannelStrip(showChannelStrip)) return
    setGearVisible(gearVisible, true)
    delay(50)
    try {
        stripListState.scrollToItem(0)
    } catch (e: Exception) {
    }
    // This still runs if scrolling threw, because that exception is swallowed above.
    try {
        gearFocusRequester.requestFocus()
    } catch (e: Exception) {
    }
}
