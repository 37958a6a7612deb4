/*
 * Wraps a channel pick from the strip as a no-argument callback: it holds the player states,
 * handler runnables and target index, and when invoked hides the strip, then hands everything to
 * switchToChannel.
 */
package com.app.noodtayo.ui.player

import android.os.Handler

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class ChannelSwitchAction(
    private val actualIndex: Int,
    private val showChannelStrip: MutableState<Boolean>,
    private val handler: Handler,
    private val overlayRunnable: Runnable,
    private val errorExitRunnable: Runnable,
    private val player: MutableState<ExoPlayer?>,
    private val pausedPlayer: MutableState<ExoPlayer?>,
    private val hasError: MutableState<Boolean>,
    private val showOverlay: MutableState<Boolean>,
    private val userSwitchedChannel: MutableState<Boolean>,
    private val currentIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Set before the switch call, so the strip stays closed even if switchToChannel throws.
        showChannelStrip.value = false
        switchToChannel(handler, overlayRunnable, errorExitRunnable, player, pausedPlayer, hasError, showOverlay, userSwitchedChannel, currentIndex, actualIndex)
    }
}
