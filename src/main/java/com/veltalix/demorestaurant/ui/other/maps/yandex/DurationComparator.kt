/*
 * Orders elements by their value truncated to Int, so 1.2 and 1.9 compare equal. A non-Number
 * element throws ClassCastException.
 */
package com.veltalix.demorestaurant.ui.other.maps.yandex

class DurationComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Number).toInt(), (o2 as Number).toInt())
    }
}
