/*
 * Wraps a focusNext call as a () -> Unit callback. The constructor captures the qual, sub and
 * audio focuser lists with their scroll states, both flags, the scope and saveFocus, and every
 * invoke hands them on unchanged.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class QualityFocusNextAction(private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val scope: CoroutineScope, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val hasAudio: Boolean, private val audioFocusers: List<FocusRequester>, private val audioScrollState: LazyListState, private val saveFocus: FocusRequester) : () -> Unit {
    override fun invoke() {
        // The only difference from the audio callbacks' call is the tag "quality" passed last.
        focusNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus, "quality")
    }
}
