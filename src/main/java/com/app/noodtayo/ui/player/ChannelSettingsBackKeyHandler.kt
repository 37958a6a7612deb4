package com.app.noodtayo.ui.player

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// -----------------------------------------------------------------------------
// Handles the Back key: closes the remove popup if it is open, otherwise
// dismisses the dialog. The key-down event is consumed in both cases.
// -----------------------------------------------------------------------------
internal class ChannelSettingsBackKeyHandler(
    private val onDismiss: () -> Unit,
    private val removePopupTarget: androidx.compose.runtime.MutableState<String?>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * Only the key-down of Back is handled. Its key-up and all other keys return false and pass
     * on.
     */
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean =
        if (
            event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
            event.key == androidx.compose.ui.input.key.Key.Back
        ) {
            // The open popup takes priority, so the first Back closes only the popup and a second
            // one dismisses.
            if (removePopupTarget.value != null) {
                removePopupTarget.value = null
            } else {
                onDismiss()
            }
            // Consumed so Back is not also handled further up.
            true
        } else {
            false
        }
}
