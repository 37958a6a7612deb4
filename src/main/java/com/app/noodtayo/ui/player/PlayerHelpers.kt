/*
 * Holds the player-screen logic that PlayerScreen calls with its state holders: building an
 * ExoPlayer for a channel, switching channels, retrying after an error, the overlay timer and
 * focus moves between settings sections. Player lifetime runs through two holders: switching parks
 * the playing player in pausedPlayer and clears player, PlayerScreen's index effect calls
 * buildPlayer, and the new player's listener releases the parked one once it is ready or fails.
 * Timers are Runnables on a Handler; the overlay runnable is removed before each post, and the
 * error-exit runnable is removed on switch and retry.
 */
package com.app.noodtayo.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.app.noodtayo.data.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The remote's centre button and both Enter keys all count as OK.
 */
internal fun isOkKey(key: Key) = key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter

/**
 * These read or write a holder's value at call time, so a Runnable or callback that keeps the
 * holder sees the latest value rather than one captured when it was made.
 */
internal fun readHasError(hasError: MutableState<Boolean>) = hasError.value
internal fun readCurrentIndex(currentIndex: MutableIntState) = currentIndex.intValue
internal fun readShowChannelStrip(showChannelStrip: MutableState<Boolean>) = showChannelStrip.value
internal fun readUserSwitchedChannel(userSwitchedChannel: MutableState<Boolean>) = userSwitchedChannel.value
internal fun isChannelStripShown(showChannelStrip: MutableState<Boolean>) = showChannelStrip.value
internal fun isChannelSettingsShown(showChannelSettings: MutableState<Boolean>) = showChannelSettings.value

internal fun setChannelStripShown(showChannelStrip: MutableState<Boolean>, shown: Boolean) { showChannelStrip.value = shown }
internal fun setShowOverlay(showOverlay: MutableState<Boolean>, shown: Boolean) { showOverlay.value = shown }
internal fun setGearVisible(gearVisible: MutableState<Boolean>, visible: Boolean) { gearVisible.value = visible }
internal fun setSelectedAudioIdx(selectedAudioIdx: MutableIntState, idx: Int) { selectedAudioIdx.intValue = idx }
internal fun setSelectedSubtitleIdx(selectedSubtitleIdx: MutableIntState, idx: Int) { selectedSubtitleIdx.intValue = idx }

// Reports the channel playing now and whether the user switched away from the opened one.
internal fun exitPlayer(
    onExit: (String, Boolean) -> Unit,
    channelList: List<Channel>,
    currentIndex: MutableIntState,
    userSwitchedChannel: MutableState<Boolean>,
) {
    // An index outside the list reports an empty name.
    onExit(channelList.getOrNull(readCurrentIndex(currentIndex))?.name ?: "", readUserSwitchedChannel(userSwitchedChannel))
}

// Shows the overlay and hides it again 5 s after the last call.
internal fun startOverlayTimer(handler: Handler, overlayRunnable: Runnable, showOverlay: MutableState<Boolean>) {
    setShowOverlay(showOverlay, true)
    // Removing first cancels any pending hide, so each call restarts the full 5 s wait instead of
    // adding a second hide.
    handler.removeCallbacks(overlayRunnable)
    handler.postDelayed(overlayRunnable, 5000)
}

// Steps the index by delta, wrapping at both ends.
internal fun switchChannel(
    currentIndex: MutableIntState,
    channelList: List<Channel>,
    handler: Handler,
    overlayRunnable: Runnable,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    pausedPlayer: MutableState<ExoPlayer?>,
    hasError: MutableState<Boolean>,
    showOverlay: MutableState<Boolean>,
    userSwitchedChannel: MutableState<Boolean>,
    delta: Int,
) {
    // An empty list would make the modulo below divide by zero, so nothing happens.
    if (channelList.isEmpty()) return
    // Adding the size keeps a step back non-negative: in a list of 10, index 0 with delta -1 gives
    // (0 - 1 + 10) % 10 = 9, and index 9 with delta +1 gives 0.
    val index = (readCurrentIndex(currentIndex) + delta + channelList.size) % channelList.size
    switchToChannel(handler, overlayRunnable, errorExitRunnable, player, pausedPlayer, hasError, showOverlay, userSwitchedChannel, currentIndex, index)
}

// Pauses the playing player into pausedPlayer and moves the index; PlayerScreen builds the new
// player when the index changes.
internal fun switchToChannel(
    handler: Handler,
    overlayRunnable: Runnable,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    pausedPlayer: MutableState<ExoPlayer?>,
    hasError: MutableState<Boolean>,
    showOverlay: MutableState<Boolean>,
    userSwitchedChannel: MutableState<Boolean>,
    currentIndex: MutableIntState,
    index: Int,
) {
    // Choosing the channel already playing only refreshes the overlay.
    if (index != readCurrentIndex(currentIndex)) {
        // A pending error exit belongs to the old channel and is cancelled.
        handler.removeCallbacks(errorExitRunnable)
        // Only one paused player is kept: an older one still waiting for its replacement is
        // released first.
        pausedPlayer.value?.release()
        pausedPlayer.value = player.value?.also { it.pause() }
        // PlayerScreen's view reads this holder, so clearing it detaches the old player from the
        // view.
        player.value = null
        hasError.value = false
        userSwitchedChannel.value = true
        // Set last; PlayerScreen's effect keyed on this index then builds the new player.
        currentIndex.intValue = index
    }
    startOverlayTimer(handler, overlayRunnable, showOverlay)
}

// Builds the player for the current channel again after an error.
internal fun retryStream(
    handler: Handler,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    isLoading: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    currentIndex: MutableIntState,
    channelList: List<Channel>,
    context: Context,
    qualityLabel: MutableState<String>,
    pausedPlayer: MutableState<ExoPlayer?>,
    overlayRunnable: Runnable,
    showOverlay: MutableState<Boolean>,
    hasErrorRef: MutableState<Boolean>,
) {
    // The index does not change here, so the index effect will not rebuild; the error exit is
    // cancelled, both error flags cleared and the player rebuilt directly.
    handler.removeCallbacks(errorExitRunnable)
    hasError.value = false
    hasErrorRef.value = false
    player.value?.release()
    buildPlayer(context, channelList, readCurrentIndex(currentIndex), handler, errorExitRunnable, player, pausedPlayer, isLoading, hasError, qualityLabel)
    startOverlayTimer(handler, overlayRunnable, showOverlay)
}

// Builds, starts and stores the player for channelList[index]: headers as request properties,
// DRM from drm["scheme"] and drm["licenseUrl"].
internal fun buildPlayer(
    context: Context,
    channelList: List<Channel>,
    index: Int,
    handler: Handler,
    errorExitRunnable: Runnable,
    player: MutableState<ExoPlayer?>,
    pausedPlayer: MutableState<ExoPlayer?>,
    isLoading: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    qualityLabel: MutableState<String>,
) {
    // An index outside the list leaves everything untouched, including isLoading.
    val channel = channelList.getOrNull(index) ?: return
    isLoading.value = true
    val item = MediaItem.Builder().setUri(channel.streamUrl)
    channel.drm?.let { drm ->
        val scheme = if (drm["scheme"] == "clearkey") C.CLEARKEY_UUID else C.WIDEVINE_UUID
        item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(scheme).setLicenseUri(drm["licenseUrl"]?.toString()).build())
    }
    // Each HTTP request from this player's data source carries the channel's headers; null headers
    // add none.
    val dataSourceFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(channel.headers.orEmpty())
    val exo = ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory)).build()
    exo.addListener(object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // READY can arrive again after rebuffering; the paused player is released only the
            // first time because the holder is null afterwards, and the label is refreshed each
            // time, e.g. height 1080 gives "1080p" and a missing or zero height gives "Auto".
            if (playbackState == Player.STATE_READY) {
                isLoading.value = false
                pausedPlayer.value?.release()
                pausedPlayer.value = null
                qualityLabel.value = exo.videoFormat?.height?.takeIf { it > 0 }?.let { "${it}p" } ?: "Auto"
            }
        }

        // A failure also drops the parked player and posts the exit runnable for 10 s later;
        // switchToChannel and retryStream remove it.
        override fun onPlayerError(error: PlaybackException) {
            isLoading.value = false
            hasError.value = true
            pausedPlayer.value?.release()
            pausedPlayer.value = null
            handler.postDelayed(errorExitRunnable, 10_000)
        }
    })
    exo.setMediaItem(item.build())
    exo.prepare()
    exo.playWhenReady = true
    // Stored only after prepare and playWhenReady, so the view receives a player that is already
    // loading.
    player.value = exo
}

// Focuses the first item of the next section present after `from`:
// time, quality, subtitles, audio, save.
internal fun focusNext(
    qualFocusers: List<FocusRequester>,
    qualScrollState: LazyListState,
    scope: CoroutineScope,
    hasSubtitles: Boolean,
    subFocusers: List<FocusRequester>,
    subScrollState: LazyListState,
    hasAudio: Boolean,
    audioFocusers: List<FocusRequester>,
    audioScrollState: LazyListState,
    saveFocus: FocusRequester,
    from: String,
) {
    // From "quality" with no subtitles but audio, focus goes to audio's first entry; from
    // "subtitle" it goes to audio or else SAVE; "audio" always goes to SAVE. qualFocusers[0]
    // always exists because of Auto, and audioFocusers[0] is read only when hasAudio.
    scope.launch {
        when {
            from == "time" -> focusAndScroll(qualScrollState, 0, qualFocusers[0])
            (from == "time" || from == "quality") && hasSubtitles -> focusAndScroll(subScrollState, 0, subFocusers[0])
            from != "audio" && hasAudio -> focusAndScroll(audioScrollState, 0, audioFocusers[0])
            else -> focusNext(saveFocus)
        }
    }
}

// Focuses the first item of the section present before `from`.
internal fun focusPrev(
    timeFocusers: List<FocusRequester>,
    timeScrollState: LazyListState,
    qualFocusers: List<FocusRequester>,
    qualScrollState: LazyListState,
    hasSubtitles: Boolean,
    subFocusers: List<FocusRequester>,
    subScrollState: LazyListState,
    scope: CoroutineScope,
    from: String,
) {
    // Audio goes back to subtitles when present, else to quality; subtitles go to quality; quality
    // goes to time. Any other value, including "time", leaves focus where it is.
    scope.launch {
        when {
            from == "audio" && hasSubtitles -> focusAndScroll(subScrollState, 0, subFocusers[0])
            from == "audio" || from == "subtitle" -> focusAndScroll(qualScrollState, 0, qualFocusers[0])
            from == "quality" -> focusAndScroll(timeScrollState, 0, timeFocusers[0])
        }
    }
}
