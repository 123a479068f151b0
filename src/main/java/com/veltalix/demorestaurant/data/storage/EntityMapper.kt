/*
 * Maps a response item to its cached entity type, one item or a whole list.
 */
package com.veltalix.demorestaurant.data.storage

interface EntityMapper<T : Any, V : Any> {

    fun responseToCached(item: T): V

    fun responseToCachedList(list: List<T> ): List<V> {
        return list.map { responseToCached(it) }
    }
}
