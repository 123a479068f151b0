/*
 * Immutable time slot where the JSON id key maps to intervalId, and date and value stay nullable.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class TimeToOrder(
    @SerializedName("id")
    val intervalId: String? = null,
    val date: String? = null,
    val value: String? = null
)
