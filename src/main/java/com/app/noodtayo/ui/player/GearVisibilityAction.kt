/*
 * Shows the gear for index 0 or below and hides it for index 1 and up.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState

internal class GearVisibilityAction(
    private val index: Int,
    private val gearVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (index >= 1) gearVisible.value = false else gearVisible.value = true
    }
}
