/*
 * Holds one remote announcement, with a number used to track read state.
 */
package com.app.noodtayo.data

data class AppNotification(
    val messageNumber: Int,
    val title: String,
    val body: String
)
