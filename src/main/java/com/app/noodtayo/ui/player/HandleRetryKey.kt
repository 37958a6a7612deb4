/*
 * Handles key presses on the retry control of the error state, in the same way handleExitKey
 * handles the exit control. OK passes all the player, loading, error and overlay state to
 * retryStream, and Down moves focus to the exit control. Keys it acts on return true. Key-up
 * events and other keys return false.
 */
package com.app.noodtayo.ui.player

import android.os.Handler
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.app.noodtayo.data.Channel

// Error state: DPad down → focus exit, OK → retry stream
internal fun handleRetryKey(
    event: KeyEvent,
    exitFocus: FocusRequester,
    handler: Handler,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    isLoading: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    currentIndex: androidx.compose.runtime.MutableIntState,
    channelList: List<Channel>,
    context: android.content.Context,
    qualityLabel: MutableState<String>,
    pausedPlayer: MutableState<ExoPlayer?>,
    overlayRunnable: Runnable,
    showOverlay: MutableState<Boolean>,
    hasErrorRef: MutableState<Boolean>
): Boolean {
    if (event.type == KeyEventType.KeyDown) {
        when {
            isOkKey(event.key) -> {
                retryStream(handler, errorExitRunnable, player, isLoading, hasError, currentIndex, channelList, context, qualityLabel, pausedPlayer, overlayRunnable, showOverlay, hasErrorRef)
                return true
            }
            event.key == Key.DirectionDown -> {
                // A failing focus request is ignored, and the press is still reported as handled.
                try { exitFocus.requestFocus() } catch (_: Exception) {}
                return true
            }
        }
    }
    return false
}
