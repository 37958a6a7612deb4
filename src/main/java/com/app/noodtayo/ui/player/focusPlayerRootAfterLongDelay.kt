/*
 * Waits 100 ms, then requests player-root focus through safeFocusPlayerRoot, so any exception is
 * ignored.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusPlayerRootAfterLongDelay(
    playerRootFocus: FocusRequester,
) {
    kotlinx.coroutines.delay(100)
    safeFocusPlayerRoot(playerRootFocus)
}
