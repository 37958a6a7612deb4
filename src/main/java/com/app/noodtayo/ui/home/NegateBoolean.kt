/*
 * Suspending function object that returns the logical negation of its argument.
 */
package com.app.noodtayo.ui.home

private class NegateBoolean : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = !value
}
