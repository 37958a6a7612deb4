package com.app.noodtayo.ui.player

// No content type is assigned; the item is only looked up.
fun indexedItemContentType(items: List<Any?>): (Int) -> Any? = { index ->
    items[index]
    null
}
