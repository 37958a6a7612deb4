/*
 * Packages a focusPrev call as a no-argument callback. It keeps the time, qual and sub focusers,
 * their scroll states, hasSubtitles and the scope exactly as they were when the object was built.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SubtitleFocusPrevAltAction(private val timeFocusers: List<FocusRequester>, private val timeScrollState: LazyListState, private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val scope: CoroutineScope) : () -> Unit {
    override fun invoke() {
        // Each invoke sends the same captured values to focusPrev with the tag "subtitle".
        focusPrev(timeFocusers, timeScrollState, qualFocusers, qualScrollState, hasSubtitles, subFocusers, subScrollState, scope, "subtitle")
    }
}
