/*
 * Handles a click on a time option. It toggles the shared selected time, then moves focus on
 * through focusNext with the tag "time", using the captured quality, subtitle and audio lists,
 * scroll states, flags and save requester. The isSel flag is fixed when the instance is built.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDateTime

/** Toggles the selected time and moves focus to the next section. */
internal class ChannelSettingsSelectTime(
    private val isSel: Boolean,
    private val time: LocalDateTime,
    private val selectedTime: MutableState<LocalDateTime?>,
    private val qualFocusers: List<FocusRequester>,
    private val qualScrollState: LazyListState,
    private val scope: CoroutineScope,
    private val hasSubtitles: Boolean,
    private val subFocusers: List<FocusRequester>,
    private val subScrollState: LazyListState,
    private val hasAudio: Boolean,
    private val audioFocusers: List<FocusRequester>,
    private val audioScrollState: LazyListState,
    private val saveFocus: FocusRequester,
) : () -> Unit {
    /**
     * Focus moves on whether the click selected a time or cleared it.
     */
    override fun invoke() {
        // Example: if isSel is true the selection becomes null, and if isSel is false the
        // selection becomes time.
        selectedTime.value = if (isSel) null else time
        // These arguments match ChannelSettingsFocusTimeNext, so focus goes to the same place as
        // leaving the time section.
        focusNext(
            qualFocusers,
            qualScrollState,
            scope,
            hasSubtitles,
            subFocusers,
            subScrollState,
            hasAudio,
            audioFocusers,
            audioScrollState,
            saveFocus,
            "time",
        )
    }
}
