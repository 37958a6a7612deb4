/*
 * Wraps one call to focusPrev in a reusable no-argument callback that holds the time, quality and
 * subtitle focus lists and scroll states.
 */
package com.app.noodtayo.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus from the quality section to the previous section. */
internal class ChannelSettingsFocusQualityPrev(
    private val timeFocusers: List<FocusRequester>,
    private val timeScrollState: LazyListState,
    private val qualFocusers: List<FocusRequester>,
    private val qualScrollState: LazyListState,
    private val hasSubtitles: Boolean,
    private val subFocusers: List<FocusRequester>,
    private val subScrollState: LazyListState,
    private val scope: CoroutineScope,
) : () -> Unit {
    /**
     * The call passes the time lists first, then quality, then subtitles, with scope and the
     * "quality" tag last; no audio or save arguments are passed.
     */
    override fun invoke() =
        focusPrev(
            timeFocusers,
            timeScrollState,
            qualFocusers,
            qualScrollState,
            hasSubtitles,
            subFocusers,
            subScrollState,
            scope,
            "quality",
        )
}
