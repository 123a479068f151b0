/*
 * Holds the full detail of one boat as Gson reads it, with dock, captain, coordinates, reservation
 * periods and cost info each in its own type.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

/**
 * Only id, status and photo have no default, so code that builds this class directly must pass
 * them; the detail_cost_info key is read into costInfo.
 */
data class BoatResult(
        val id: String,
        val name: String? = null,
        @SerializedName("in_favorites")
        val inFavorites: Boolean? = null,
        val capacity: String? = null,
        val photo: List<String>?,
        val status: String,
        val coordinates: Coordinates? = null,
        val dock: DockResult? = null,
        val tags: List<String>? = null,
        val captain: Captain? = null,
        val description: String? = null,
        @SerializedName("reservation_periods")
        val reservationPeriods: List<ReservationPeriodsItem>? = null,
        @SerializedName("detail_cost_info")
        val costInfo: DetailCostInfo? = null
)
