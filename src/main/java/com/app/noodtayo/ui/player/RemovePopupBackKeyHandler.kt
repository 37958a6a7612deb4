/*
 * Closes the remove popup on a key-down of Back or Escape by setting removePopupTarget to null,
 * the same reset the other remove-popup handlers use.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handles Back/Escape key to close the remove confirmation popup without action.
 */
class RemovePopupBackKeyHandler(
    private val removePopupTarget: MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event)

    /**
     * Only key-down is handled, so the matching key-up returns false, and any other key is left
     * for other handlers.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Back || event.key == Key.Escape)
        ) {
            removePopupTarget.value = null
            return true
        }
        return false
    }
}
