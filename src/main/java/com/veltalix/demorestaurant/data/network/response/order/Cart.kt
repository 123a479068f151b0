/*
 * Models an order's cart as Gson reads it: delivery details, costs and line items.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * A missing items key yields an empty list rather than null.
 */
data class Cart(

	@field:SerializedName("send_to_info")
	val sendToInfo: SendToInfo? = null,

	@field:SerializedName("delivery_cost")
	val deliveryCost: Double? = null,

	@field:SerializedName("delivery_type")
	val deliveryType: String? = null,

	val cost: Double? = null,

	val items: List<CartResponseItem> = emptyList(),

	val timeToOrder: TimeToOrder? = null
)
