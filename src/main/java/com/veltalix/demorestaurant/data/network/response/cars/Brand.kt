/*
 * Identifies a car brand by a nullable name and id, read from the name and id JSON keys.
 */
package com.veltalix.demorestaurant.data.network.response.cars

import com.google.gson.annotations.SerializedName

data class Brand(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int? = null
)
