/*
 * Overwrites currentIndexRef.intValue with the value read through readCurrentIndex(currentIndex).
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableIntState

fun syncCurrentIndexRef(
    currentIndexRef: MutableIntState,
    currentIndex: MutableIntState,
) {
    currentIndexRef.intValue = readCurrentIndex(currentIndex)
}
