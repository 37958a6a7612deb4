/*
 * Orders pairs by their Int second value, largest first; first values never affect order.
 */
package com.app.noodtayo.ui.player

import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SecondDescendingComparator<T> : Comparator<Pair<T, Int>> {
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>) = compareValues(b.second, a.second)
}
