/*
 * Holds a name, cost and id; property names are the JSON keys, and defaults are empty strings and
 * zero.
 */
package com.veltalix.demorestaurant.data.network.response.order

data class AdditiveResponse(
    val name:String = "",
    val cost: Int = 0,
    val id:String = ""
)
