/*
 * One trip option parsed by Gson; every field defaults to null.
 */
package com.veltalix.demorestaurant.data.network.response.trip

data class TripOptionsItem(
    val description: String? = null,
    val cost: String? = null,
    val id: String? = null,
    val name: String? = null
)
