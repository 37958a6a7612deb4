/*
 * Routes a player-screen key event through a fixed priority. An open settings panel comes first,
 * then an open channel strip, then the error state, then normal playback. During playback,
 * Back/Escape exits, Up/Left and Down/Right step the channel by -1 and +1 through switchChannel,
 * OK opens the channel strip, and any other key calls startOverlayTimer. The handler and
 * overlayRunnable are the same pair given to switchChannel and startOverlayTimer, which is why
 * opening the strip can cancel pending overlay callbacks here.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.app.noodtayo.data.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun handlePlayerKey(
    event: KeyEvent,
    scope: CoroutineScope,
    handler: android.os.Handler,
    overlayRunnable: Runnable,
    showChannelSettings: MutableState<Boolean>,
    showChannelStrip: MutableState<Boolean>,
    playerRootFocus: FocusRequester,
    hasError: MutableState<Boolean>,
    onExit: (String, Boolean) -> Unit,
    channelList: List<Channel>,
    currentIndex: androidx.compose.runtime.MutableIntState,
    userSwitchedChannel: MutableState<Boolean>,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    pausedPlayer: MutableState<ExoPlayer?>,
    showOverlay: MutableState<Boolean>
): Boolean {
    // While settings are shown, nothing is consumed here, so every event continues to other
    // handlers.
    if (isChannelSettingsShown(showChannelSettings)) return false
    if (isChannelStripShown(showChannelStrip)) {
        if (event.type == KeyEventType.KeyDown) {
            when {
                event.key == Key.Back || event.key == Key.Escape -> {
                    setChannelStripShown(showChannelStrip, false)
                    // Focus goes back to the player root through requestFocusAfterDelay in a
                    // launched coroutine, so this handler returns at once without waiting for the
                    // delay.
                    scope.launch { requestFocusAfterDelay(playerRootFocus) }
                    return true
                }
                // Up/Down are swallowed while the strip is open. Every other key, and every key-up
                // event, reaches the next return unconsumed and never reaches the playback
                // branches below.
                event.key == Key.DirectionUp || event.key == Key.DirectionDown -> return true
            }
        }
        return false
    }
    if (event.type == KeyEventType.KeyDown) {
        // The error check comes before the playback branch, so arrow keys can never switch
        // channels while an error is shown.
        if (readHasError(hasError)) {
            // Error state: Back/Escape exits, arrow keys are consumed
            when {
                event.key == Key.Back || event.key == Key.Escape -> {
                    exitPlayer(onExit, channelList, currentIndex, userSwitchedChannel)
                    return true
                }
                event.key == Key.DirectionUp || event.key == Key.DirectionDown ||
                event.key == Key.DirectionLeft || event.key == Key.DirectionRight -> return true
            }
            return false
        } else {
            when {
                event.key == Key.Back || event.key == Key.Escape -> {
                    exitPlayer(onExit, channelList, currentIndex, userSwitchedChannel)
                    return true
                }
                event.key == Key.DirectionUp || event.key == Key.DirectionLeft -> {
                    // The last argument is the step: -1 for Up/Left here and +1 for Down/Right
                    // below. How the index behaves at either end of channelList is decided inside
                    // switchChannel.
                    switchChannel(currentIndex, channelList, handler, overlayRunnable, errorExitRunnable, player, pausedPlayer, hasError, showOverlay, userSwitchedChannel, -1)
                    return true
                }
                event.key == Key.DirectionDown || event.key == Key.DirectionRight -> {
                    switchChannel(currentIndex, channelList, handler, overlayRunnable, errorExitRunnable, player, pausedPlayer, hasError, showOverlay, userSwitchedChannel, +1)
                    return true
                }
                // OK swaps the overlay for the channel strip and removes any pending
                // overlayRunnable from the handler, so that callback does not run while the strip
                // is open.
                isOkKey(event.key) -> {
                    setChannelStripShown(showChannelStrip, true)
                    setShowOverlay(showOverlay, false)
                    handler.removeCallbacks(overlayRunnable)
                    return true
                }
                else -> {
                    // Unmatched keys call startOverlayTimer but are not consumed, so they fall
                    // through to return false and can still reach other handlers.
                    startOverlayTimer(handler, overlayRunnable, showOverlay)
                }
            }
        }
    }
    return false
}
