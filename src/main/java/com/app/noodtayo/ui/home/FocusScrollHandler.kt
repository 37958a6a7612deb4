/*
 * Handles focus changes for one named item. It passes the new focus state to
 * setSettingsItemFocused, and when focus is gained it launches a scroll to that name's index.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FocusScrollHandler(
    private val scope: CoroutineScope,
    private val focused: MutableState<Boolean>,
    private val sortedNames: List<String>,
    private val name: String,
    private val listState: LazyListState
) {
    operator fun invoke(state: FocusState) {
        setSettingsItemFocused(focused, state.isFocused)
        if (state.isFocused) scope.launch {
            // The index comes from sortedNames, so that list must follow the list's item order; a
            // name that is not found gives -1 and no scroll.
            val i = sortedNames.indexOf(name)
            if (i != -1) listState.animateScrollToItem(i)
        }
    }
}
