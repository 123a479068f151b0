/*
 * Position pair lat and lon, both kept as non-null strings.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class Coordinates(
    val lat: String,
    val lon: String
)
