/*
 * Holds one boat offered for ordering as Gson reads it from JSON, with nested rent and captain
 * objects; SerializedName maps the snake_case keys to camelCase properties.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any key missing from the JSON leaves its field null.
 */
data class BoatForOrder(
        val id: Int? = null,
        val name: String? = null,
        @SerializedName("in_favorites")
        val inFavorites: Boolean? = null,
        val photo: List<String>? = null,
        val capacity: Int? = null,
        val rent: BoatRent? = null,
        val captain: CaptainForOrder? = null,
        @SerializedName("available_from")
        val availableFrom: String? = null
)
