/*
 * Waits until isSettingsShown reports false, then requests focus through the settings requester
 * and passes false to the dismissing flag's setter.
 */
package com.app.noodtayo.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.first

internal class WaitForSettingsAndFocus(
    private val settingsFocusRequester: FocusRequester,
    private val showSettings: MutableState<Boolean>,
    private val isDismissingSettings: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        snapshotFlow { isSettingsShown(showSettings) }.first { !it }
        // Yield lets pending work run before the focus request; a failed request is swallowed and
        // the flag is still set.
        kotlinx.coroutines.yield()
        try { settingsFocusRequester.requestFocus() } catch (_: Exception) {}
        setDismissingSettings(isDismissingSettings, false)
    }
}
