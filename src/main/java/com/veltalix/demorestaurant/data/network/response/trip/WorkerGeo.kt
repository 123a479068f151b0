/*
 * Holds a worker's reported position and motion, all as strings except the integer parking id.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

data class WorkerGeo(
    @SerializedName("parking_id")
    val parkingId: Int = 0,
    val lat: String? = null,
    val lon: String? = null,
    val degree: String? = null,
    val speed: String? = null,
    val accuracy: String? = null
)
