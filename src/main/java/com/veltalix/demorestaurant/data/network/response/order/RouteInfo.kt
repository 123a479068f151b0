/*
 * Carries a route as nested lists of doubles, with distance and time kept as strings.
 */
package com.veltalix.demorestaurant.data.network.response.order

data class RouteInfo(val route: List<List<Double>>? = null, val distance: String? = null, val time: String? = null)
