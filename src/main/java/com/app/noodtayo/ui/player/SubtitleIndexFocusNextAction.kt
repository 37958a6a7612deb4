/*
 * Builds a callback that first records the index i through setSelectedSubtitleIdx and then calls
 * focusNext. Both i and the flags are fixed per instance, so each index needs its own object.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SubtitleIndexFocusNextAction(private val i: Int, private val selectedSubtitleIdx: MutableIntState, private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val scope: CoroutineScope, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val hasAudio: Boolean, private val audioFocusers: List<FocusRequester>, private val audioScrollState: LazyListState, private val saveFocus: FocusRequester) : () -> Unit {
    override fun invoke() {
        // This runs before focusNext, so whatever it writes to selectedSubtitleIdx is already in
        // place when focusNext starts.
        setSelectedSubtitleIdx(selectedSubtitleIdx, i)
        // Forwards the captured focusers, scroll states, flags, scope and saveFocus, tagged
        // "subtitle".
        focusNext(qualFocusers, qualScrollState, scope, hasSubtitles, subFocusers, subScrollState, hasAudio, audioFocusers, audioScrollState, saveFocus, "subtitle")
    }
}
