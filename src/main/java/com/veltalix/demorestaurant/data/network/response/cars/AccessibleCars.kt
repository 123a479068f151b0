/*
 * Pairs a car model with its brand, and both may be null when the JSON omits the model or brand
 * key.
 */
package com.veltalix.demorestaurant.data.network.response.cars

import com.google.gson.annotations.SerializedName

data class AccessibleCars(
    @SerializedName("model")
    val model: Model? = null,
    @SerializedName("brand")
    val brand: Brand? = null
)
