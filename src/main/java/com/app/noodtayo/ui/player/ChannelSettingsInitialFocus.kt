/*
 * Sets the dialog's first focus after a short pause. The first non-empty list wins, in the order
 * time, quality, subtitles, audio, and the save button is the fallback.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

// -----------------------------------------------------------------------------
// Once the dialog opens, waits briefly and then requests focus on the first
// available element: time, quality, subtitles, audio, or the save button.
// -----------------------------------------------------------------------------
internal class ChannelSettingsInitialFocus(
    private val timeFocusers: List<FocusRequester>,
    private val qualFocusers: List<FocusRequester>,
    private val subFocusers: List<FocusRequester>,
    private val audioFocusers: List<FocusRequester>,
    private val saveFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is not read, and the function only suspends for the delay.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 100 ms so the dialog's focusable items can be composed before focus is requested.
        kotlinx.coroutines.delay(100)
        // Any exception from requestFocus, such as a requester not yet attached, is ignored, and
        // focus then stays unset.
        try {
            // Example: if time is empty and quality has three entries, quality[0] gets focus.
            if (timeFocusers.isNotEmpty()) timeFocusers[0].requestFocus()
            else if (qualFocusers.isNotEmpty()) qualFocusers[0].requestFocus()
            else if (subFocusers.isNotEmpty()) subFocusers[0].requestFocus()
            else if (audioFocusers.isNotEmpty()) audioFocusers[0].requestFocus()
            else saveFocus.requestFocus()
        } catch (_: Exception) {
        }
    }
}
