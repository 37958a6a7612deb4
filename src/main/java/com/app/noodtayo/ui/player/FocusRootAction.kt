/*
 * Closes the channel strip, then moves focus back to the player root in a coroutine after a 50 ms
 * delay.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusRootAction(
    private val scope: CoroutineScope,
    private val showChannelStrip: MutableState<Boolean>,
    private val playerRootFocus: FocusRequester
) : () -> Unit {
    override fun invoke() {
        showChannelStrip.value = false
        scope.launch {
            kotlinx.coroutines.delay(50)
            // Any exception from the focus request, such as one from an unattached requester, is
            // ignored.
            try { playerRootFocus.requestFocus() } catch (_: Exception) {}
        }
    }
}
