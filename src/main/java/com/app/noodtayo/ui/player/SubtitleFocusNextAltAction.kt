/*
 * Wraps a focusNext call as a () -> Unit callback. The constructor captures the qual, sub and
 * audio focusers, their scroll states, both flags, the scope and saveFocus, so later flag changes
 * need a new instance.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SubtitleFocusNextAltAction(private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val scope: CoroutineScope, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val hasAudio: Boolean, private val audioFocusers: List<FocusRequester>, private val audioScrollState: LazyListState, private val saveFocus: FocusRequester) : () -> Unit {
    override fun invoke() {
        // Passes the captured values unchanged to focusNext with "subtitle" as the final argument.
        focusNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus, "subtitle")
    }
}
