/*
 * Carries only a boat's id, status and optional coordinates, fewer fields than BoatResult.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class BoatsItem(
        val id: String,
        val status: String,
        val coordinates: Coordinates? = null
)
