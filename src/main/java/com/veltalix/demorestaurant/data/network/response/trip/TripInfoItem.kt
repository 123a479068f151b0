/*
 * Gson-mapped summary of one trip, including its car, ordered stop points, occupied seat count and
 * client details.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor; Gson can then
 * leave keys missing from the JSON at these defaults.
 */
data class TripInfoItem(
    @SerializedName("trip_id")
    val tripId: String = "",
    @SerializedName("trip_number")
    val tripNumber: String = "",
    @SerializedName("departure_time")
    val departureTime: Long = 0L,
    @SerializedName("total_count_of_seats")
    val totalCountOfSeats: String = "",
    @SerializedName("status_id")
    val statusId: String = "",
    @SerializedName("car")
    val car: TripCarResponse? = null,
    @SerializedName("points")
    val points: List<TripPointItem> = emptyList(),
    @SerializedName("occupied_seats")
    val occupiedSeats: Int = 0,
    @SerializedName("client_info")
    val clientInfo: TripClientInfo? = null
)
