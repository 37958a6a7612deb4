package com.app.noodtayo.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** Fires the long-press action after the card has been held for two seconds. */
internal suspend fun tvChannelHoldEffect(
    onLongPress: () -> Unit,
    favoriteDone: MutableState<Boolean>,
    holdJob: MutableState<Job?>
) {
    // Cancelling during this delay skips onLongPress and leaves both states untouched.
    delay(2000)
    onLongPress()
    favoriteDone.value = true
    holdJob.value = null
}
