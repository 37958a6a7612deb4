/*
 * Builds a full-screen settings panel over the player from the player's current track groups, with
 * rows for recording times, video heights, subtitle groups and audio groups. Each row keeps its
 * choice in local state until the SAVE button's handler, which receives every selection together
 * with the player and callbacks. Track data is read once when the dialog first composes, and the
 * focus requester lists are sized from it, so a row position and its requester index line up for
 * the dialog's lifetime. Every row entry gets its keys from sectionKeys, which sends OK to a
 * picking action and Up/Down to actions given the other sections' requesters and scroll states. A
 * time slot already taken by another channel instead opens a small popup with REMOVE and CANCEL
 * buttons.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

// Channel settings: TIME (next 8 half-hour marks), QUALITY, SUBTITLES and AUDIO when the stream
// has them, and SAVE. Up/Down move between sections, OK picks an entry.
@Composable
internal fun ChannelSettingsDialog(
    player: ExoPlayer?,
    channelName: String,
    scheduledRecordings: Map<String, LocalDateTime>,
    onTrackChanged: (Boolean, String) -> Unit,
    onScheduleChanged: (LocalDateTime?) -> Unit,
    onRemoveSchedule: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Passed on only to the SAVE handler.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Snapshot of the player's track groups, taken once because remember has no key; a null player
    // gives an empty list, which leaves only the Auto quality entry and no subtitle or audio rows.
    val groups = remember { player?.currentTracks?.groups.orEmpty() }
    // Collects each distinct positive height across all video groups as a label/height pair, e.g.
    // heights 720, 1080, 720 and 0 become "720p"→720 and "1080p"→1080 before the comparator orders
    // them; zero and negative heights are dropped.
    val tracks = remember {
        groups.filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { g -> (0 until g.length).map { g.getTrackFormat(it).height } }
            .filter { it > 0 }.distinct()
            .map { "${it}p" to it }.sortedWith(SecondDescendingComparator())
    }
    // The groups of one type, each named by its first format's label or language.
    fun namedGroups(type: Int) = groups.filter { it.type == type }
        .mapIndexed { i, g -> (g.getTrackFormat(0).label ?: g.getTrackFormat(0).language ?: "Track ${i + 1}") to g }
    // Index i here is the group's position among groups of its type, which the selection indices
    // below refer to.
    val subtitles = remember { namedGroups(C.TRACK_TYPE_TEXT) }
    val audioTracks = remember { namedGroups(C.TRACK_TYPE_AUDIO) }
    // Truncating to the hour zeroes minutes and seconds, so marks fall exactly on :00 or :30; at
    // 14:10 the first mark is 14:30, and at 14:30 or 14:45 it is 15:00, so the first mark is
    // always later than now.
    val times = remember {
        val now = LocalDateTime.now()
        val first = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(if (now.minute < 30) 30 else 60)
        List(8) { first.plusMinutes(30L * it) }
    }
    val hasSubtitles = subtitles.isNotEmpty()
    val hasAudio = audioTracks.isNotEmpty()

    val timeFocusers = remember { List(times.size) { FocusRequester() } }
    // The quality and subtitle lists have one extra slot for the leading Auto and Off entries, so
    // row position i uses requester i; audio has no leading entry.
    val qualFocusers = remember { List(tracks.size + 1) { FocusRequester() } }
    val subFocusers = remember { List(subtitles.size + 1) { FocusRequester() } }
    val audioFocusers = remember { List(audioTracks.size) { FocusRequester() } }
    val saveFocus = remember { FocusRequester() }
    // Focus targets for the two popup buttons.
    val removeButtonFocus = remember { FocusRequester() }
    val removeExitButtonFocus = remember { FocusRequester() }
    val timeScrollState = rememberLazyListState()
    val qualScrollState = rememberLazyListState()
    val subScrollState = rememberLazyListState()
    val audioScrollState = rememberLazyListState()

    // Starts at this channel's existing schedule, or null; a slot shows as selected only when it
    // equals that value exactly, so a schedule off the listed marks highlights nothing.
    val selectedTime = remember { mutableStateOf(scheduledRecordings[channelName]) }
    // The video override set by an earlier save, else Auto (-1).
    val selectedTrackHeight = remember {
        // Takes the first video override and the height of its first track index; an override with
        // no track indices also falls back to -1.
        mutableIntStateOf(
            player?.trackSelectionParameters?.overrides?.values?.firstOrNull { it.type == C.TRACK_TYPE_VIDEO }
                ?.let { o -> o.trackIndices.firstOrNull()?.let { o.mediaTrackGroup.getFormat(it).height } } ?: -1
        )
    }
    // -1 when no subtitle group is selected, which matches the Off entry because the row compares
    // against position minus one.
    val selectedSubtitleIdx = remember { mutableIntStateOf(subtitles.indexOfFirst { it.second.isSelected }) }
    // -1 when no audio group is selected, in which case no audio entry is highlighted.
    val selectedAudioIdx = remember { mutableIntStateOf(audioTracks.indexOfFirst { it.second.isSelected }) }
    // Non-null while the remove popup is open; it holds the name of the channel whose schedule the
    // popup offers to remove.
    val removePopupTarget = remember { mutableStateOf<String?>(null) }
    // Pixel offset of the popup from the top, and the index of the time slot that opened it; both
    // are passed to the blocked slot's tracker and OK action.
    val removePopupOffsetY = remember { mutableStateOf(0f) }
    val removePopupSlotIndex = remember { mutableIntStateOf(-1) }

    // Runs once, keyed on Unit, with ChannelSettingsInitialFocus as its block.
    LaunchedEffect(Unit, ChannelSettingsInitialFocus(timeFocusers, qualFocusers, subFocusers, audioFocusers, saveFocus))

    val timeFormat = remember { DateTimeFormatter.ofPattern("HH:mm") }
    // Key events not consumed by the focused button or the popup reach this handler, which is also
    // given the popup target.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .onKeyEvent(ChannelSettingsBackKeyHandler(onDismiss, removePopupTarget))
    ) {
        Column(Modifier.align(Alignment.Center).padding(32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(channelName, color = Color.White, fontSize = 22.sp)
            SectionTitle("TIME")
            LazyRow(state = timeScrollState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                itemsIndexed(times) { i, t ->
                    val blockedBy = scheduledRecordings.entries.firstOrNull { it.key != channelName && it.value == t }?.key
                    val isSel = selectedTime.value == t
                    TvButton(
                        label = t.format(timeFormat) + (blockedBy?.let { "  blocked by $it" } ?: ""),
                        focusRequester = timeFocusers[i],
                        selected = isSel,
                        modifier = if (blockedBy != null) Modifier.onGloballyPositioned(ChannelSettingsPopupOffsetTracker(blockedBy, removePopupTarget, removePopupOffsetY)) else Modifier,
                        onKey = if (blockedBy != null) {
                            // On a blocked slot, OK goes to the popup opener with this slot's
                            // index, Up does nothing, and Down uses a different next-section
                            // action from free slots.
                            sectionKeys(
                                ChannelSettingsRemovePopupOpen(blockedBy, i, removePopupOffsetY, removePopupSlotIndex, removePopupTarget),
                                ChannelSettingsNoOpAction,
                                ChannelSettingsFocusTimeNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                            )
                        } else {
                            // Free slots pass whether they are already selected and their time to
                            // the OK action.
                            sectionKeys(
                                ChannelSettingsSelectTime(isSel, t, selectedTime, qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                                ChannelSettingsNoOpAction,
                                ChannelSettingsFocusTimeNextFromSlot(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                            )
                        },
                    )
                }
            }
            SectionTitle("QUALITY")
            LazyRow(state = qualScrollState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Auto is prepended with height -1, so position 0 is Auto and position i > 0 is
                // tracks[i - 1], matching qualFocusers[i].
                itemsIndexed(listOf("Auto" to -1) + tracks) { i, (label, height) ->
                    TvButton(
                        label = label,
                        focusRequester = qualFocusers[i],
                        selected = selectedTrackHeight.intValue == height,
                        onKey = sectionKeys(
                            ChannelSettingsSelectQuality(height, selectedTrackHeight, qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                            ChannelSettingsFocusQualityPrev(timeFocusers, timeScrollState, qualFocusers, qualScrollState, hasSubtitles, subFocusers, subScrollState, scope),
                            if (height == -1) {
                                QualityFocusNextAction(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus)
                            } else {
                                ChannelSettingsFocusQualityNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus)
                            },
                        ),
                    )
                }
            }
            if (hasSubtitles) {
                SectionTitle("SUBTITLES")
                LazyRow(state = subScrollState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Off sits at position 0 and each subtitle at its index plus one; the OK
                    // action receives pos - 1, so picking Off sends -1.
                    itemsIndexed(listOf("Off") + subtitles.map { it.first }) { pos, label ->
                        TvButton(
                            label = label,
                            focusRequester = subFocusers[pos],
                            selected = selectedSubtitleIdx.intValue == pos - 1,
                            onKey = sectionKeys(
                                SubtitleIndexFocusNextAction(pos - 1, selectedSubtitleIdx, qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                                SubtitleFocusPrevAction(timeFocusers, timeScrollState, qualFocusers, qualScrollState, hasSubtitles, subFocusers, subScrollState, scope),
                                SubtitleFocusNextAction(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                            ),
                        )
                    }
                }
            }
            // Shown only with at least one audio group; every entry is a real group, so
            // audioFocusers[0] exists whenever this row does.
            if (hasAudio) {
                SectionTitle("AUDIO")
                LazyRow(state = audioScrollState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    itemsIndexed(audioTracks) { i, (label, _) ->
                        TvButton(
                            label = label,
                            focusRequester = audioFocusers[i],
                            selected = selectedAudioIdx.intValue == i,
                            onKey = sectionKeys(
                                AudioIndexFocusNextAction(i, selectedAudioIdx, qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                                AudioFocusPrevAction(timeFocusers, timeScrollState, qualFocusers, qualScrollState, hasSubtitles, subFocusers, subScrollState, scope),
                                AudioFocusNextAction(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus),
                            ),
                        )
                    }
                }
            }
            // SAVE's handler is not wrapped in sectionKeys, so it sees every key event itself, and
            // it gets the player, all callbacks, the context and all four selection states.
            TvButton(
                label = "SAVE",
                focusRequester = saveFocus,
                modifier = Modifier.padding(top = 8.dp),
                onKey = ChannelSettingsOkKeyHandler(
                    player, onTrackChanged, tracks, subtitles, audioTracks, onScheduleChanged, context, onDismiss,
                    selectedTrackHeight, selectedSubtitleIdx, selectedAudioIdx, selectedTime,
                ),
            )
        }
        // Drawn after the Column in the same Box, so the popup sits above the sections, placed
        // down from the top by removePopupOffsetY pixels.
        removePopupTarget.value?.let { target ->
            Row(
                Modifier
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, removePopupOffsetY.value.toInt()) }
                    .onKeyEvent(RemovePopupBackKeyHandler(removePopupTarget))
                    .background(Color(0xFF202020), RoundedCornerShape(8.dp))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Remove the schedule of $target?", color = Color.White)
                TvButton("REMOVE", removeButtonFocus, RemovePopupKeyHandler(onRemoveSchedule, target, timeFocusers, removeExitButtonFocus, removePopupSlotIndex, removePopupTarget))
                TvButton("CANCEL", removeExitButtonFocus, RemovePopupLeftKeyHandler(timeFocusers, removeButtonFocus, removePopupSlotIndex, removePopupTarget))
            }
            // Keyed on the target, so the block runs when the popup appears and again if it is
            // reopened for a different channel.
            LaunchedEffect(target, RemoveButtonFocusRequest(removeButtonFocus))
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    // Grey heading shown above each row.
    Text(title, color = Color.Gray, fontSize = 14.sp)
}

// Section entry keys: OK picks, Up/Down move to the neighbouring section.
private fun sectionKeys(onOk: () -> Unit, onUp: () -> Unit, onDown: () -> Unit): (KeyEvent) -> Boolean = { event ->
    event.type == KeyEventType.KeyDown && when {
        // Key-up events never get here because the && short-circuits to false; Left, Right and
        // other keys return false, so they stay unconsumed for the default focus movement.
        isOkKey(event.key) -> { onOk(); true }
        event.key == Key.DirectionUp -> { onUp(); true }
        event.key == Key.DirectionDown -> { onDown(); true }
        else -> false
    }
}

// A focusable text button for the remote: white when focused, blue when selected.
@Composable
internal fun TvButton(
    label: String,
    focusRequester: FocusRequester,
    onKey: (KeyEvent) -> Boolean,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // Focus is tracked locally to pick colours; focused wins over selected, so a focused selected
    // button is white with black text.
    var focused by remember { mutableStateOf(false) }
    // The caller's modifier is applied first; focusRequester and onFocusChanged come before
    // focusable so they attach to it and observe its state, and padding after background keeps the
    // padding inside the coloured shape.
    Text(
        label,
        color = if (focused) Color.Black else Color.White,
        fontSize = 16.sp,
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent(onKey)
            .focusable()
            .background(if (focused) Color.White else if (selected) Color(0xFF1E88E5) else Color(0xFF333333), RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
