/*
 * Handles key presses on the exit control shown in the error state. Only key-down events act: OK
 * calls exitPlayer and Up moves focus to the retry control, and both return true so the caller
 * treats the key as handled. Key-up events and all other keys return false.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.app.noodtayo.data.Channel

// Error state: DPad up → focus retry, OK → exit
internal fun handleExitKey(
    event: KeyEvent,
    retryFocus: FocusRequester,
    onExit: (String, Boolean) -> Unit,
    channelList: List<Channel>,
    currentIndex: androidx.compose.runtime.MutableIntState,
    userSwitchedChannel: MutableState<Boolean>
): Boolean {
    if (event.type == KeyEventType.KeyDown) {
        when {
            isOkKey(event.key) -> {
                exitPlayer(onExit, channelList, currentIndex, userSwitchedChannel)
                return true
            }
            event.key == Key.DirectionUp -> {
                // Any exception from the focus request is ignored, so the key is still consumed
                // even when focus does not move.
                try { retryFocus.requestFocus() } catch (_: Exception) {}
                return true
            }
        }
    }
    return false
}
