package com.app.noodtayo.ui.player

import androidx.compose.ui.layout.positionInRoot

// -----------------------------------------------------------------------------
// While the remove popup targets this item, records the item's bottom edge in
// root coordinates so the popup can be placed below it.
// -----------------------------------------------------------------------------
internal class ChannelSettingsPopupOffsetTracker(
    private val blockedBy: String,
    private val removePopupTarget: androidx.compose.runtime.MutableState<String?>,
    private val removePopupOffsetY: androidx.compose.runtime.MutableState<Float>,
) : (androidx.compose.ui.layout.LayoutCoordinates) -> Unit {
    /**
     * Runs on every placement of the item.
     */
    override fun invoke(coords: androidx.compose.ui.layout.LayoutCoordinates) {
        // Only the item the popup targets writes, so the other items cannot overwrite the offset.
        if (removePopupTarget.value == blockedBy) {
            // Bottom edge is the top plus the height. For example, top 200 px plus height 48 px
            // gives 248 px.
            removePopupOffsetY.value =
                coords.positionInRoot().y + coords.size.height
        }
    }
}
