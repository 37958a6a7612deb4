package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Opens the remove popup for a slot that is blocked by another entry.
internal class ChannelSettingsRemovePopupOpen(
    private val blockedBy: String?,
    private val index: Int,
    private val removePopupOffsetY: MutableState<Float>,
    private val removePopupSlotIndex: MutableIntState,
    private val removePopupTarget: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null blockedBy means the slot is free, so nothing opens.
        if (blockedBy != null) {
            // The offset stays at zero until the targeted item's tracker reports its bottom edge.
            removePopupOffsetY.value = 0f
            removePopupSlotIndex.intValue = index
            removePopupTarget.value = blockedBy
        }
    }
}
