/*
 * Handles a click on a quality option. It writes the option's height into shared state, then
 * passes the captured focus lists, scroll states, flags and save requester to focusNext with the
 * tag "quality". The focus handling is the same as ChannelSettingsFocusQualityNext, with the state
 * update done first.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Selects the quality with the given track height and moves focus to the next section. */
internal class ChannelSettingsSelectQuality(
    private val height: Int,
    private val selectedTrackHeight: MutableIntState,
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
     * Selecting again with the same height rewrites the same value, so the choice is not toggled.
     */
    override fun invoke() {
        // Written before focus moves, so the new selection is already in state when focusNext
        // runs.
        selectedTrackHeight.intValue = height
        // This call is identical to the one in ChannelSettingsFocusQualityNext.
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
            "quality",
        )
    }
}
