/*
 * Packages a focusNext call as a no-argument callback. The constructor captures the qual, sub and
 * audio focuser lists with their scroll states, the two flags, the scope and saveFocus, and each
 * invoke reuses them without recomputing anything.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class AudioFocusNextAltAction(private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val scope: CoroutineScope, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val hasAudio: Boolean, private val audioFocusers: List<FocusRequester>, private val audioScrollState: LazyListState, private val saveFocus: FocusRequester) : () -> Unit {
    override fun invoke() {
        // Passes all captured values unchanged to focusNext, with "audio" as the final argument.
        focusNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus, "audio")
    }
}
