/*
 * Full trip detail parsed by Gson, including options, route, points, segments, car, worker and
 * timing.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

data class TripInfoResult(
    @SerializedName("predv_distance")
    val predvDistance: String? = null,
    val options: List<TripOptionsItem> = emptyList(),
    @SerializedName("trip_id")
    val tripId: String = "",
    val type: String? = null,
    @SerializedName("total_count_of_seats")
    val totalCountOfSeats: String = "0",
    @SerializedName("occupied_seats")
    val occupiedSeats: Int = 0,
    @SerializedName("client_info")
    val clientInfo: ClientInfo? = null,
    @SerializedName("route_line")
    val routeLine: List<List<Double>>? = emptyList(),
    val points: List<TripPointItem> = emptyList(),
    val segments: List<SegmentsItem> = emptyList(),
    @SerializedName("trip_number")
    val tripNumber: String = "",
    @SerializedName("status_id")
    val statusId: String = "",
    val car: TripCarResponse? = null,
    val comment: String? = null,
    val currency: String? = null,
    @SerializedName("predv_time")
    val predvTime: Any? = null,
    val worker: Worker? = null,
    @SerializedName("departure_time")
    val departureTime: Long = 0L,
    @SerializedName("city_id")
    val cityId: String = "0"
)
