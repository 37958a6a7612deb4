/*
 * Wraps a focusPrev call as a () -> Unit callback. The constructor captures the time, qual and sub
 * focuser lists with their scroll states, the hasSubtitles flag and the coroutine scope, and each
 * invoke reuses them.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class AudioFocusPrevAction(private val timeFocusers: List<FocusRequester>, private val timeScrollState: LazyListState, private val qualFocusers: List<FocusRequester>, private val qualScrollState: LazyListState, private val hasSubtitles: Boolean, private val subFocusers: List<FocusRequester>, private val subScrollState: LazyListState, private val scope: CoroutineScope) : () -> Unit {
    override fun invoke() {
        // Forwards the captured values in constructor order, tagged "audio".
        focusPrev(timeFocusers, timeScrollState, qualFocusers, qualScrollState, hasSubtitles, subFocusers, subScrollState, scope, "audio")
    }
}
