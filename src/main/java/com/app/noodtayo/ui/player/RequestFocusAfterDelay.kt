/*
 * Waits 50 ms, then asks for focus on the player root, ignoring any exception the request throws.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestFocusAfterDelay(playerRootFocus: FocusRequester) {
    delay(50)
    try {
        playerRootFocus.requestFocus()
    } catch (_: Exception) {}
}
