/*
 * Plays a list of channels full screen with one active ExoPlayer, chosen by currentIndex: each
 * change of that index runs an effect that builds the new player through buildPlayer, and switches
 * go through switchToChannel, which keeps the old player paused until the new one is ready. Over
 * the video it layers an info overlay hidden by a 5 s Handler timer, a bottom channel strip with a
 * gear button, the ChannelSettingsDialog and an error panel with RETRY and EXIT. The error-exit
 * Runnable reads copies of the index, switch flag and error flag that effects keep in step with
 * the live state. Leaving composition cancels both runnables and releases both players.
 */
package com.app.noodtayo.ui.player

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.app.noodtayo.data.Channel
import java.time.LocalDateTime
import kotlinx.coroutines.launch

/**
 * onSetSchedule gets a time, channel name and index to schedule, or a null time and index with a
 * channel name to remove that schedule; onClosePlayer gets the playing channel's name and whether
 * the user switched channels.
 */
@Composable
fun PlayerScreen(
    channelList: List<Channel>,
    initialIndex: Int,
    favoriteIds: List<String>,
    onToggleFavorite: (String) -> Unit,
    scheduledRecordings: Map<String, LocalDateTime>,
    onSetSchedule: (LocalDateTime?, String?, Int?) -> Unit,
    onChannelChanged: (String) -> Unit,
    onClosePlayer: (String, Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Runnables posted here run on the main thread.
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Changing this index is what rebuilds the player.
    val currentIndex = remember { mutableIntStateOf(initialIndex) }
    val player = remember { mutableStateOf<ExoPlayer?>(null) }
    val pausedPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    // True until the new player reaches READY or fails.
    val isLoading = remember { mutableStateOf(true) }
    val hasError = remember { mutableStateOf(false) }
    val showOverlay = remember { mutableStateOf(false) }
    val qualityLabel = remember { mutableStateOf("Auto") }
    val userSwitchedChannel = remember { mutableStateOf(false) }
    val showChannelStrip = remember { mutableStateOf(false) }
    val showChannelSettings = remember { mutableStateOf(false) }
    val gearVisible = remember { mutableStateOf(true) }
    // Copies read by the handler runnables.
    val currentIndexRef = remember { mutableIntStateOf(initialIndex) }
    val userSwitchedRef = remember { mutableStateOf(false) }
    val hasErrorRef = remember { mutableStateOf(false) }
    val playerRootFocus = remember { FocusRequester() }
    val retryFocus = remember { FocusRequester() }
    val exitFocus = remember { FocusRequester() }
    val gearFocusRequester = remember { FocusRequester() }
    // Indexed by channel index, not strip position, and sized once from the list's size at first
    // composition.
    val stripFocusRequesters = remember { List(channelList.size) { FocusRequester() } }
    val stripListState = rememberLazyListState()
    // Hides the overlay; startOverlayTimer posts it.
    val overlayRunnable = remember { Runnable { setShowOverlay(showOverlay, false) } }
    // Leaves the player when an error has gone 10 s without a key.
    val errorExitRunnable = remember {
        // Checks hasErrorRef when it fires rather than when it was posted.
        Runnable { if (hasErrorRef.value) exitPlayer(onClosePlayer, channelList, currentIndexRef, userSwitchedRef) }
    }

    // The first start and every switch build the player for the new index.
    LaunchedEffect(currentIndex.intValue) {
        // The copy is updated before the build, so runnables already see the new index.
        syncCurrentIndexRef(currentIndexRef, currentIndex)
        notifyChannelChanged(channelList, currentIndex, onChannelChanged)
        buildPlayer(context, channelList, readCurrentIndex(currentIndex), handler, errorExitRunnable, player, pausedPlayer, isLoading, hasError, qualityLabel)
    }
    // Shows the overlay for the first 5 s after entry.
    LaunchedEffect(Unit) { startOverlayTimer(handler, overlayRunnable, showOverlay) }
    LaunchedEffect(userSwitchedChannel.value) { syncUserSwitchedRef(userSwitchedRef, userSwitchedChannel) }
    // Also runs on first composition, with false.
    LaunchedEffect(hasError.value) {
        syncHasErrorRef(hasErrorRef, hasError)
        retryFocusWhenError(retryFocus, hasError)
        // Once the error clears, the root requester is handed to focusPlayerRootAfterLongDelay.
        if (!readHasError(hasError)) focusPlayerRootAfterLongDelay(playerRootFocus)
    }
    LaunchedEffect(showChannelStrip.value) {
        revealGearAndScrollStrip(stripListState, gearFocusRequester, showChannelStrip, gearVisible)
    }
    // Both players are released, including a parked one whose replacement never became ready.
    DisposableEffect(Unit) {
        onDispose {
            handler.removeCallbacks(overlayRunnable)
            handler.removeCallbacks(errorExitRunnable)
            player.value?.release()
            pausedPlayer.value?.release()
        }
    }

    // focusRequester before focusable targets this Box; keys left unconsumed by focused children
    // bubble up to handlePlayerKey here.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(playerRootFocus)
            .onKeyEvent {
                handlePlayerKey(
                    it, scope, handler, overlayRunnable, showChannelSettings, showChannelStrip, playerRootFocus, hasError,
                    onClosePlayer, channelList, currentIndex, userSwitchedChannel, errorExitRunnable, player, pausedPlayer, showOverlay,
                )
            }
            .focusable()
    ) {
        // update runs again when player.value changes because it reads it, so a switch first sets
        // null on the view and later the new player; the built-in controller is turned off.
        AndroidView(
            factory = { PlayerView(it).apply { useController = false } },
            update = { it.player = player.value },
            modifier = Modifier.fillMaxSize(),
        )
        // Hidden while the error panel is shown.
        if (isLoading.value && !hasError.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }
        if (showOverlay.value) {
            Row(
                Modifier
                    .align(Alignment.TopStart)
                    .padding(32.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Channel numbers are 1-based positions in channelList.
                Text("${currentIndex.intValue + 1}", color = Color.White, fontSize = 28.sp)
                Text(channelList.getOrNull(currentIndex.intValue)?.name.orEmpty(), color = Color.White, fontSize = 22.sp)
                Text(qualityLabel.value, color = Color.LightGray, fontSize = 16.sp)
            }
        }
        if (showChannelStrip.value && channelList.isNotEmpty()) {
            // The strip starts at the playing channel: position pos shows channel (start + pos).
            val start = readCurrentIndex(currentIndex)
            // Half the screen width less 90dp, which is half of a strip item's 180dp width; on a
            // 960dp-wide screen that is 390dp, converted to pixels.
            val centerOffsetPx = with(LocalDensity.current) { (LocalConfiguration.current.screenWidthDp.dp / 2 - 90.dp).roundToPx() }
            Row(
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.7f))
                    .padding(horizontal = 24.dp, vertical = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Drawn only while gearVisible, which focused strip items pass to
                // GearVisibilityAction.
                if (gearVisible.value) {
                    TvButton(
                        "⚙",
                        gearFocusRequester,
                        KeyHandler(scope, showChannelStrip, showChannelSettings, channelList, stripFocusRequesters, currentIndex, playerRootFocus),
                    )
                }
                LazyRow(state = stripListState, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(channelList.size) { pos ->
                        val actualIndex = (start + pos) % channelList.size
                        val ch = channelList[actualIndex]
                        var focused by remember { mutableStateOf(false) }
                        Column(
                            Modifier
                                .width(180.dp)
                                .focusRequester(stripFocusRequesters[actualIndex])
                                .onFocusChanged {
                                    focused = it.isFocused
                                    if (it.isFocused) {
                                        GearVisibilityAction(pos, gearVisible)()
                                        ScrollToCenterAction(scope, stripListState, pos, centerOffsetPx)()
                                    }
                                }
                                .onKeyEvent {
                                    // Left is passed to GearFocusAction at every position but
                                    // consumed only at pos 0; elsewhere it stays unconsumed for
                                    // normal focus movement.
                                    if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                                        GearFocusAction(pos, gearFocusRequester, gearVisible)()
                                        pos == 0
                                    } else {
                                        false
                                    }
                                }
                                .combinedClickable(
                                    onClick = {
                                        ChannelSwitchAction(actualIndex, showChannelStrip, handler, overlayRunnable, errorExitRunnable, player, pausedPlayer, hasError, showOverlay, userSwitchedChannel, currentIndex)()
                                        FocusRootAction(scope, showChannelStrip, playerRootFocus)()
                                    },
                                    // Holding OK toggles the favourite.
                                    onLongClick = FavoriteToggleAction(onToggleFavorite, ch),
                                )
                                .background(
                                    if (focused) Color.White else if (actualIndex == start) Color(0xFF1E88E5) else Color(0xFF333333),
                                    RoundedCornerShape(8.dp),
                                )
                                .padding(12.dp),
                        ) {
                            // Black text on the white focused background, white text otherwise.
                            val textColor = if (focused) Color.Black else Color.White
                            // Favourites are matched by channel name.
                            Text("${actualIndex + 1}" + if (ch.name in favoriteIds) "  ★" else "", color = textColor, fontSize = 14.sp)
                            Text(ch.name, color = textColor, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
        if (showChannelSettings.value) {
            // Empty when the index is outside the list.
            val name = channelList.getOrNull(currentIndex.intValue)?.name.orEmpty()
            // onTrackChanged only relabels the overlay; scheduling passes this channel's name and
            // index, removal passes the popup's channel name with a null time and index, and
            // dismissing hides the dialog and launches focusPlayerRootAfterShortDelay.
            ChannelSettingsDialog(
                player = player.value,
                channelName = name,
                scheduledRecordings = scheduledRecordings,
                onTrackChanged = { isAuto, label -> qualityLabel.value = if (isAuto) "Auto" else label },
                onScheduleChanged = { time -> onSetSchedule(time, name, readCurrentIndex(currentIndex)) },
                onRemoveSchedule = { onSetSchedule(null, it, null) },
                onDismiss = {
                    showChannelSettings.value = false
                    scope.launch { focusPlayerRootAfterShortDelay(playerRootFocus) }
                },
            )
        }
        // Drawn last, above the strip and the dialog.
        if (hasError.value) {
            Column(
                Modifier
                    .align(Alignment.Center)
                    .background(Color(0xE0202020), RoundedCornerShape(12.dp))
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("This channel is unavailable", color = Color.White, fontSize = 22.sp)
                // RETRY and EXIT keys go to handleRetryKey and handleExitKey, each given the other
                // button's requester.
                TvButton("RETRY", retryFocus, {
                    handleRetryKey(
                        it, exitFocus, handler, errorExitRunnable, player, isLoading, hasError, currentIndex, channelList,
                        context, qualityLabel, pausedPlayer, overlayRunnable, showOverlay, hasErrorRef,
                    )
                })
                TvButton("EXIT", exitFocus, { handleExitKey(it, retryFocus, onClosePlayer, channelList, currentIndex, userSwitchedChannel) })
            }
        }
    }
}
