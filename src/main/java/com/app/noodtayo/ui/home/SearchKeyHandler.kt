/*
 * Decides which key events the search field consumes, returning true to consume one. On key down,
 * confirm keys hide the keyboard and move focus based on the query and its results. On key up, the
 * release of confirm and back keys is consumed.
 */
package com.app.noodtayo.ui.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.app.noodtayo.data.Channel

internal class SearchKeyHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val onKeyboardDismissed: () -> Unit,
    private val text: String,
    private val onFocusAllChannels: () -> Unit,
    private val filteredList: List<Channel>,
    private val onFocusFirstResult: () -> Unit,
    private val onFocusSearchIcon: () -> Unit
) {
    operator fun invoke(event: android.view.KeyEvent): Boolean {
        val ke = KeyEvent(event)
        return if (ke.type == KeyEventType.KeyDown) {
            when (ke.key) {
                // Back and Escape are not consumed on press.
                Key.Back, Key.Escape -> false
                Key.Enter, Key.NumPadEnter -> {
                    keyboardController?.hide()
                    onKeyboardDismissed()
                    // Empty text goes to all channels, text with matches goes to the first result,
                    // and text with no matches goes to the search icon.
                    if (text.isEmpty()) {
                        onFocusAllChannels()
                    } else if (filteredList.isNotEmpty()) {
                        onFocusFirstResult()
                    } else {
                        onFocusSearchIcon()
                    }
                    true
                }
                Key.DirectionUp, Key.DirectionDown -> false
                // Left and right are consumed here, while up and down are passed on.
                Key.DirectionLeft, Key.DirectionRight -> true
                else -> false
            }
        } else if (ke.type == KeyEventType.KeyUp) {
            // Consume the release of confirm and back keys
            ke.key == Key.Enter || ke.key == Key.NumPadEnter || ke.key == Key.Back || ke.key == Key.Escape
        } else false
    }
}
