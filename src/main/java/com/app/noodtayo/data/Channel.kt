/*
 * Describes one channel entry as parsed from the remote list, with empty strings or nulls for
 * fields the JSON leaves out.
 */
package com.app.noodtayo.data

data class Channel(
    val name: String = "",
    val category: String = "",
    val logo: String = "",
    val logoLocal: String? = null,
    val streamUrl: String = "",
    val dateAdded: String? = null,
    val headers: Map<String, String>? = null,
    val drm: Map<String, Any>? = null
)
