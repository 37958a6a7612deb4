/*
 * Key listener for the open channel strip that acts on key-down events only. OK swaps the strip
 * for the channel settings. Right moves focus to the item after the current channel. Back or
 * Escape closes the strip and refocuses the player root. Handled keys return true to consume the
 * event, while every other key and every key-up returns false so the event passes on.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.app.noodtayo.data.Channel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class KeyHandler(
    private val scope: CoroutineScope,
    private val showChannelStrip: MutableState<Boolean>,
    private val showChannelSettings: MutableState<Boolean>,
    private val channelList: List<Channel>,
    private val stripFocusRequesters: List<FocusRequester>,
    private val currentIndex: MutableIntState,
    private val playerRootFocus: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            if (isOkKey(event.key)) {
                // OK closes the strip and opens the channel settings
                showChannelStrip.value = false
                showChannelSettings.value = true
                return true
            } else if (event.key == Key.DirectionRight) {
                // The index is read after the delay, so it reflects currentIndex at that moment
                // rather than at the key press.
                scope.launch {
                    delay(50)
                    // Example: with 10 channels and current index 9, 9 + 1 is not below 10, so -1
                    // is chosen and focus does not move.
                    val firstAfterActualIdx = if (currentIndex.value + 1 < channelList.size) currentIndex.value + 1 else -1
                    if (firstAfterActualIdx != -1) { try { stripFocusRequesters[firstAfterActualIdx].requestFocus() } catch (_: Exception) {} }
                }
                return true
            } else if (event.key == Key.Back || event.key == Key.Escape) {
                showChannelStrip.value = false
                scope.launch {
                    delay(50)
                    try { playerRootFocus.requestFocus() } catch (_: Exception) {}
                }
                return true
            }
        }
        return false
    }
}
