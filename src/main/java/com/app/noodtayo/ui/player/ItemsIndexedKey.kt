/*
 * Maps an index to key(index, items[index]); out-of-range indexes throw.
 */
package com.app.noodtayo.ui.player

private class ItemsIndexedKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
