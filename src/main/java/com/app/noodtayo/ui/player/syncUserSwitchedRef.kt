/*
 * Overwrites userSwitchedRef.value with the value read through
 * readUserSwitchedChannel(userSwitchedChannel), replacing whatever it held.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState

internal fun syncUserSwitchedRef(
    userSwitchedRef: MutableState<Boolean>,
    userSwitchedChannel: MutableState<Boolean>,
) {
    userSwitchedRef.value = readUserSwitchedChannel(userSwitchedChannel)
}
