/*
 * Models one cart line for Gson, pairing costs with and without discount, stock counts and
 * promotion details.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * price maps to summary_cost_no_discount and priceWithDiscount to summary_cost, so the discounted
 * figure is the second one; productId alone has no default value.
 */
data class CartItemsItem(

	val images: List<String>? = null,

	val quantity: Int? = null,

	val promo: Int? = null,

	val name: String? = null,

	@field:SerializedName("summary_cost_no_discount")
	val price: Double? = null,

	@field:SerializedName("summary_cost")
	val priceWithDiscount: Double? = null,

	@field:SerializedName("product_id")
	val productId: String,

	@field:SerializedName("promo_info")
	val promoInfo: PromoInfoResponse? = null,

	val available: Int? = null,

	@field:SerializedName("missing_items")
	val missingItems: Int? = null,

	@field:SerializedName("selectedByUser")
	val selectedByUser: Int? = null,

	@field:SerializedName("type_id")
	val typeId: List<String>? = null,

	@field:SerializedName("type_name")
	val typeName: List<String>? = null

)
