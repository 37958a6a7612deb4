/*
 * Same negation as NegateBoolean: true maps to false and false to true.
 */
package com.app.noodtayo.ui.home

private class NegateBooleanAlt : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = !value
}
