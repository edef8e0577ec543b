/*
 * Orders items by their Channel weight, ascending; every item is cast to Channel, so other types
 * throw.
 */
package cz.o2.o2tv.viewmodel

import cz.o2.o2tv.core.models.unity.Channel

class ChannelWeightComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Channel).weight, (b as Channel).weight)
}
