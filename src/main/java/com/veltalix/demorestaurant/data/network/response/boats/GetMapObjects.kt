/*
 * Holds optional car, dock and boat lists. Each one defaults to null, so callers must null-check
 * it before iterating.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.veltalix.demorestaurant.data.network.response.CarsItem

data class GetMapObjects(
    val cars: List<CarsItem>? = null,
    val docks: List<DocksItem>? = null,
    val boats: List<BoatsItem>? = null
)
