/*
 * Jumps the category list, without animation, to its first item at zero offset.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollCategoryListToTop(
    categoryListState: LazyListState
) {
    categoryListState.scrollToItem(0, 0)
}
