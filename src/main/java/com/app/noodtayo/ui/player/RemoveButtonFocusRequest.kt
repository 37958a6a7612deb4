package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Handles focus request for the remove button when popup opens.
 */
class RemoveButtonFocusRequest(
    private val removeButtonFocus: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // requestFocus throws when the requester is not attached yet. Ignoring that keeps
            // opening the popup from crashing.
            removeButtonFocus.requestFocus()
        } catch (_: Exception) {
        }
    }
}
