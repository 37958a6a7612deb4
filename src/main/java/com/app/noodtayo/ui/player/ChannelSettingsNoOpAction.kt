/*
 * A shared callback that does nothing when invoked, used as a placeholder action.
 */
package com.app.noodtayo.ui.player

internal object ChannelSettingsNoOpAction : () -> Unit {
    override fun invoke() {}
}
