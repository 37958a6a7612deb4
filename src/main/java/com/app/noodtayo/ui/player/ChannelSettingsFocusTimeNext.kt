/*
 * Hands focus on from the time section by giving focusNext the quality, subtitle and audio lists
 * with their scroll states, the two availability flags, the save requester and the tag "time". All
 * values are captured at construction.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus from the time section to the next available section. */
internal class ChannelSettingsFocusTimeNext(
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
     * The arguments and the "time" tag match those in ChannelSettingsFocusTimeNextFromSlot, so
     * both classes make the same call.
     */
    override fun invoke() =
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
