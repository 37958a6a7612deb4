/*
 * Requests focus on the given requester, silently discarding any exception thrown.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusNext(saveFocus: FocusRequester) { try { saveFocus.requestFocus() } catch(e: Exception) {} }
