/*
 * Moves focus to the gear button, but only for the first strip item (index 0) and only while the
 * gear is visible.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class GearFocusAction(
    private val index: Int,
    private val gearFocusRequester: FocusRequester,
    private val gearVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (index == 0 && gearVisible.value) {
            try { gearFocusRequester.requestFocus() } catch (_: Exception) {}
        }
    }
}
