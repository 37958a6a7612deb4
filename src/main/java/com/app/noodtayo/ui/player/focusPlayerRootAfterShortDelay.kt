/*
 * Waits 50 ms, then requests player-root focus through safeFocusPlayerRoot, so any exception is
 * ignored.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusPlayerRootAfterShortDelay(
    playerRootFocus: FocusRequester,
) {
    kotlinx.coroutines.delay(50)
    safeFocusPlayerRoot(playerRootFocus)
}
