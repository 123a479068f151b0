/*
 * Holds the trip client returned after adding one, or null when the key is absent.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

data class AddClientToTripResult(
    @SerializedName("trip_client")
    val tripClient: TripClient? = null
)
