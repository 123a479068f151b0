package com.veltalix.demorestaurant.util

import kotlin.collections.ArrayList

object CollectionHelper {

    fun convertStringToList(stringArray: String) : List<String> {
        val list = ArrayList(stringArray.split(","))
        // "".split(",") yields [""], so an empty input gives an empty list rather than one blank
        // entry.
        return if (list.size ==1 && list[0].isEmpty()) emptyList() else list
    }

    inline fun <reified T> List<*>.checkItemsAre(): List<T>? =
        if (all { it is T }) this as List<T> else null

    inline fun <reified T> List<*>.checkedListTypeOf(): List<T>? =
        if (all { it is T }) this as List<T> else null

    /**
     * The same list typed as List<T>, or null unless every item is a T.
     */
    inline fun <reified T> cast(list: List<*>): List<T>? =
        if (list.all { it is T }) list as List<T> else null

    /**
     * Only the items that are a T, in order.
     */
    inline fun <reified T> filterByType(list: List<*>): List<T> = list.filterIsInstance<T>()

    inline fun <reified T> filterListItemClass(list: List<*>): List<T> = list.filterIsInstance<T>()


    fun convertListToString(list: List<String>, withSpace: Boolean) : String{
        val stringBuilder = StringBuilder()
        for (i in list.indices) {
            // Separator only between items, e.g. [a, b] gives "a, b" with withSpace and "a,b"
            // without.
            stringBuilder.append(list[i]).append(if (i != list.size - 1) "," + if (withSpace) " " else "" else "")
        }
        return stringBuilder.toString()
    }

    fun parseHashMap(property: String): Map<String, String> {
        // Drops the first and last characters, e.g. "{a=1,b=2}" gives {a: "1", b: "2"}.
        val str = if (property.length > 2) property.substring(1, property.length - 1) else ""
        val result: MutableMap<String, String> = HashMap()
        val splitStr = str.split(",")
        for (aSplitStr in splitStr) {
            val split = aSplitStr.split("=")
            // A piece without "=" is skipped, which includes inputs of
            // length 2 or less.
            if (split.size < 2) continue
            result[split[0]] = split[1]
        }
        return result
    }

}
