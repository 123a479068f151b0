/*
 * Describes a boat's rental price as three optional strings read by Gson, with the rent_cost key
 * mapped to rentCost.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class BoatRent(
        @SerializedName("rent_cost")
        val rentCost: String? = null,
        val cost: String? = null,
        val type: String? = null
)
