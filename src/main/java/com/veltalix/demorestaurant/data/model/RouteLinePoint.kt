/*
 * Nullable coordinates and list position of one route point, all kept private.
 */
package com.veltalix.demorestaurant.data.model

data class RouteLinePoint(
    private val lat: Double? = null,
    private val lon: Double? = null,
    private val position: Int? = null
)
