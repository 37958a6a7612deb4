/*
 * Drives the popup's Cancel button on each key-down. OK clears removePopupTarget without removing
 * anything and moves focus back to the time slot in removePopupSlotIndex. Left moves focus to
 * removeButtonFocus. Back or Escape only clears the target. Every key-down returns true, so
 * unlisted keys are consumed as well, while key-up returns false.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handles remote keys (OK, Left, Back) on the Cancel button in the remove
 * schedule popup.
 */
class RemovePopupLeftKeyHandler(
    private val timeFocusers: List<FocusRequester>,
    private val removeButtonFocus: FocusRequester,
    private val removePopupSlotIndex: MutableIntState,
    private val removePopupTarget: MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event)

    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        when {
            isOkKey(event.key) -> {
                val returnIdx = removePopupSlotIndex.intValue
                removePopupTarget.value = null
                if (returnIdx in 0 until timeFocusers.size) {
                    try {
                        // requestFocus can throw, for example when the requester is not attached.
                        // The exception is swallowed, and the target has already been cleared by
                        // this point.
                        timeFocusers[returnIdx].requestFocus()
                    } catch (_: Exception) {
                    }
                }
            }
            event.key == Key.DirectionLeft -> {
                try {
                    removeButtonFocus.requestFocus()
                } catch (_: Exception) {
                }
            }
            // Unlike OK, this path clears the target without requesting focus on any time slot.
            event.key == Key.Back || event.key == Key.Escape -> {
                removePopupTarget.value = null
            }
        }
        return true
    }
}
