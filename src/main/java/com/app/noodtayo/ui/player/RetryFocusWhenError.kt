/*
 * Checks readHasError once before the 100 ms wait and not again after it. When an error is
 * reported, it then focuses the retry control and swallows any exception from that request.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun retryFocusWhenError(retryFocus: FocusRequester, hasError: MutableState<Boolean>) {
    if (readHasError(hasError)) {
        delay(100)
        try { retryFocus.requestFocus() } catch (_: Exception) {}
    }
}
