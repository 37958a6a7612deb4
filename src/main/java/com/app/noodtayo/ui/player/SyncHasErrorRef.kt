/*
 * Copies the current error flag, as read through readHasError, into hasErrorRef.
 */
package com.app.noodtayo.ui.player

import androidx.compose.runtime.MutableState

internal fun syncHasErrorRef(hasErrorRef: MutableState<Boolean>, hasError: MutableState<Boolean>) {
    hasErrorRef.value = readHasError(hasError)
}
