/*
 * Holds min and max counts as nullable strings, not numbers.
 */
package com.veltalix.demorestaurant.data.network.response.shop

data class TypeCounts(
    val min: String? = null,
    val max: String? = null
)
