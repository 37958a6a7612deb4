package com.app.noodtayo.ui.player

private class ItemsIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    // No content type; the lookup only checks that the index is in range.
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException here.
        items[index]
        return null
    }
}
