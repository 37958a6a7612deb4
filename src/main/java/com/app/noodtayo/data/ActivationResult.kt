/*
 * Outcomes of a backend activation attempt; Error carries the server's message or the thrown
 * exception's message.
 */
package com.app.noodtayo.data

sealed class ActivationResult {
    object Success : ActivationResult()
    object Expired : ActivationResult()
    object InvalidCode : ActivationResult()
    object DeviceLimit : ActivationResult()
    object NoInternet : ActivationResult()
    data class Error(val message: String) : ActivationResult()
}
