/*
 * A dock entry with an optional cost string; id is required.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class DockPriceResult(
    val id: String,
    val name: String? = null,
    val cost: String? = null
)
