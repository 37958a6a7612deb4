/*
 * Drives the popup's remove button by routing each key-down on its key. OK calls onRemoveSchedule
 * with targetName, clears removePopupTarget and moves focus back to the time slot saved in
 * removePopupSlotIndex. Right moves focus to the exit button. Back or Escape clears the target and
 * restores focus without removing anything. Every key-down is consumed, so a key this handler does
 * not list cannot move focus out of the popup.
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
 * Remote control navigation for the remove schedule confirmation popup.
 * Handles: OK to confirm, Right to move to the exit button, Back to dismiss.
 */
class RemovePopupKeyHandler(
    private val onRemoveSchedule: (String) -> Unit,
    private val targetName: String,
    private val timeFocusers: List<FocusRequester>,
    private val removeExitButtonFocus: FocusRequester,
    private val removePopupSlotIndex: MutableIntState,
    private val removePopupTarget: MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event)

    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        when {
            isOkKey(event.key) -> {
                // The slot index is read before the callback and the clear, so focus returns to
                // the slot index held at the moment OK was pressed.
                val returnIdx = removePopupSlotIndex.intValue
                onRemoveSchedule(targetName)
                removePopupTarget.value = null
                // A negative or out-of-range index skips the focus request, and so does any index
                // when timeFocusers is empty.
                if (returnIdx in 0 until timeFocusers.size) {
                    try {
                        timeFocusers[returnIdx].requestFocus()
                    } catch (_: Exception) {
                    }
                }
            }
            event.key == Key.DirectionRight -> {
                try {
                    removeExitButtonFocus.requestFocus()
                } catch (_: Exception) {
                }
            }
            event.key == Key.Back || event.key == Key.Escape -> {
                val returnIdx = removePopupSlotIndex.intValue
                removePopupTarget.value = null
                if (returnIdx in 0 until timeFocusers.size) {
                    try {
                        timeFocusers[returnIdx].requestFocus()
                    } catch (_: Exception) {
                    }
                }
            }
        }
        return true
    }
}
