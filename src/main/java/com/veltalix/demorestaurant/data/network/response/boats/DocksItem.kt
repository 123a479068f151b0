/*
 * Pairs an Int id with optional coordinates; id is non-null.
 */
package com.veltalix.demorestaurant.data.network.response.boats

data class DocksItem(
    val id: Int,
    val coordinates: Coordinates? = null
)
