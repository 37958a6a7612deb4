/*
 * Requests focus on the player root and swallows any exception the request throws.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester

fun safeFocusPlayerRoot(playerRootFocus: FocusRequester) {
    try {
        playerRootFocus.requestFocus()
    } catch (e: Exception) {
    }
}
