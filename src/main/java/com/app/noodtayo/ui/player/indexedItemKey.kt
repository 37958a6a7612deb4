/*
 * Turns a two-argument key function into an index-only lookup by fetching items[index] first.
 */
package com.app.noodtayo.ui.player

fun indexedItemKey(
    key: (Int, Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { index -> key(index, items[index]) }
