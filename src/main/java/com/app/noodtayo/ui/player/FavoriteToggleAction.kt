/*
 * Binds one channel to the favourite-toggle callback, passing only its name.
 */
package com.app.noodtayo.ui.player

import com.app.noodtayo.data.Channel

internal class FavoriteToggleAction(
    private val onToggleFav: (String) -> Unit,
    private val ch: Channel
) : () -> Unit {
    override fun invoke() = onToggleFav(ch.name)
}
