/*
 * Identifies a car model by a nullable name and id, mapped from the matching JSON keys.
 */
package com.veltalix.demorestaurant.data.network.response.cars

import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int? = null
)
