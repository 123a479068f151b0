/*
 * Describes a trip's worker; the unannotated properties need JSON keys that match their names
 * exactly.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

data class Worker(
    val phone: String? = null,
    val name: String? = null,
    @SerializedName("average_rating")
    val averageRating: String? = null,
    val geo: WorkerGeo? = null
)
