/*
 * Holds a price as three nullable strings, so value stays text rather than a number.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class Price(
    val currency: String? = null,
    val type: String? = null,
    val value: String? = null
)
