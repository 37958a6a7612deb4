/*
 * Activation status derived from the locally stored code and expiry data.
 */
package com.app.noodtayo.data

sealed class ActivationState {
    object NotActivated : ActivationState()
    object Expired : ActivationState()
    object Valid : ActivationState()
}
