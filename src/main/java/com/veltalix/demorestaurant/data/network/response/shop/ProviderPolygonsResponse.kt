/*
 * Describes one delivery area as nested number lists, with delivery_time as the only field without
 * a default, and min_delivery_sum as text.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

data class ProviderPolygonsResponse(
    val id: Int? = null,
    val area: List<List<Double>>? = null,
    @SerializedName("delivery_time")
    val deliveryTime: Int,
    @SerializedName("min_delivery_sum")
    val minDeliverySum: String? = null
)
