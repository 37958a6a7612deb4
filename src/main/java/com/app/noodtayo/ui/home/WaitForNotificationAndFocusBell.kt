/*
 * Waits until isNotificationShown reports false, then requests focus for the bell. It passes true
 * to the bell flag's setter and false to the setters for the search, settings and dismissing
 * flags.
 */
package com.app.noodtayo.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.first

internal class WaitForNotificationAndFocusBell(
    private val bellFocusRequester: FocusRequester,
    private val showNotification: MutableState<Boolean>,
    private val bellIconFocused: MutableState<Boolean>,
    private val searchIconFocused: MutableState<Boolean>,
    private val settingsIconFocused: MutableState<Boolean>,
    private val isDismissingSettings: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The call to first suspends until the snapshot-read value is false, and resumes at once
        // if it already is.
        snapshotFlow { isNotificationShown(showNotification) }.first { !it }
        kotlinx.coroutines.yield()
        // A failed focus request is swallowed, and the flag updates below still run.
        try { bellFocusRequester.requestFocus() } catch (_: Exception) {}
        setBellIconFocused(bellIconFocused, true)
        setSearchIconFocused(searchIconFocused, false)
        setSettingsIconFocused(settingsIconFocused, false)
        setDismissingSettings(isDismissingSettings, false)
    }
}
