package com.app.noodtayo.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.time.LocalDateTime

/**
 * Handles OK key press to save all track selections and time schedule.
 *
 * When the OK key is pressed, this handler:
 * 1. Applies the selected video quality track (or automatic if the selected
 *    height is -1)
 * 2. Applies the selected subtitle track (or disables subtitles if selected
 *    index is -1)
 * 3. Applies the selected audio track (or clears the audio override if
 *    selected index is -1)
 * 4. Calls onScheduleChanged with the selected time
 * 5. Shows a toast confirmation
 * 6. Closes the modal
 *
 * Left/Right arrow keys are consumed to prevent focus navigation issues.
 */
// Save all changes
class ChannelSettingsOkKeyHandler(
    private val player: ExoPlayer?,
    private val onTrackChanged: (isAuto: Boolean, label: String) -> Unit,
    private val tracks: List<Pair<String, Int>>,
    private val subtitles: List<Pair<String, Tracks.Group>>,
    private val audioTracks: List<Pair<String, Tracks.Group>>,
    private val onScheduleChanged: (LocalDateTime?) -> Unit,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val selectedTrackHeight: MutableIntState,
    private val selectedSubtitleIdx: MutableIntState,
    private val selectedAudioIdx: MutableIntState,
    private val selectedTime: MutableState<LocalDateTime?>
) : (KeyEvent) -> Boolean {
    /**
     * Delegating lets an instance be passed straight to a key-event modifier as a (KeyEvent) ->
     * Boolean.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event)

    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            if (isOkKey(event.key)) {
                // Apply Video Track (-1 means no override = automatic mode)
                val videoGroup = if (selectedTrackHeight.intValue != -1) {
                    // Takes the first video group with a track of the selected height. If the
                    // player is null or no group has that height, the result is null and no video
                    // override is set.
                    player?.currentTracks?.groups
                        ?.firstOrNull { group ->
                            group.type == C.TRACK_TYPE_VIDEO &&
                                (0 until group.length).any { i ->
                                    group.getTrackFormat(i).height ==
                                        selectedTrackHeight.intValue
                                }
                        }
                } else {
                    null
                }

                // Find track index for override (0 is fallback if group not found)
                val vIdx = videoGroup?.let { group ->
                    (0 until group.length).firstOrNull { i ->
                        group.getTrackFormat(i).height == selectedTrackHeight.intValue
                    }
                } ?: 0

                // When a group matched, vIdx is that track's index, because the same height test
                // found the group.
                if (videoGroup != null) {
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(videoGroup.mediaTrackGroup, vIdx)
                            )
                            .build()
                }
                // Only true when videoGroup is null, so this never undoes the override set just
                // above.
                if (selectedTrackHeight.intValue == -1) {
                    // Automatic mode - clear all video overrides to revert to ABR
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                            .build()
                    onTrackChanged(true, "")
                } else {
                    // Falls back to an empty label when no entry in tracks has the selected
                    // height. The change is still reported as manual.
                    val label = tracks
                        .firstOrNull { it.second == selectedTrackHeight.intValue }
                        ?.first
                        .orEmpty()
                    onTrackChanged(false, label)
                }

                // Apply Subtitle
                if (selectedSubtitleIdx.intValue == -1) {
                    // Ignoring the default flag stops a default-flagged subtitle track from being
                    // picked again once overrides are cleared, so subtitles stay off.
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build()
                } else {
                    // The index must be within subtitles or this throws. Only the group's first
                    // track is selected.
                    val group = subtitles[selectedSubtitleIdx.intValue].second
                    // Each step rebuilds from the current parameters, so the video choice made
                    // above is kept.
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, 0)
                            )
                            .build()
                }

                // Apply Audio
                if (selectedAudioIdx.intValue == -1) {
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                            .build()
                } else {
                    // The index must be within audioTracks or this throws. Only the group's first
                    // track is selected.
                    val group = audioTracks[selectedAudioIdx.intValue].second
                    player?.trackSelectionParameters =
                        player
                            .trackSelectionParameters
                            .buildUpon()
                            .setOverrideForType(
                                TrackSelectionOverride(group.mediaTrackGroup, 0)
                            )
                            .build()
                }

                // Runs after all track changes. The popup is dismissed last.
                onScheduleChanged(selectedTime.value)
                Toast.makeText(context, "Settings Saved", Toast.LENGTH_SHORT).show()
                onDismiss()
                return true
            }
            // Consume Left/Right while on OK to prevent unwanted focus movements
            if (event.key == Key.DirectionRight || event.key == Key.DirectionLeft) {
                // Left and Right are consumed only on KeyDown. Their KeyUp falls through to the
                // return false below.
                return true
            }
        }
        // KeyUp and all other keys are left for other handlers.
        return false
    }
}
