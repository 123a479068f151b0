/*
 * One cart line parsed from JSON: a product, its chosen type and cost, quantity, images and
 * additives.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * productId alone has no default, so Kotlin gives no no-arg constructor; Gson then skips the
 * constructor, and these defaults apply only to objects built in Kotlin.
 */
data class CartResponseItem(

	@SerializedName("shop_provider")
	val shopProvider: Int? = null,

	@SerializedName("type_name")
	val typeName: String? = null,

	val images: List<String> = emptyList(),

	@SerializedName("quantity")
	val quantity: Int = 0,

	@SerializedName("type_id")
	val typeId: String? = null,

	@SerializedName("product_id")
	val productId: String,

	val id: String? = null,

	@SerializedName("additive_array")
	val additiveArray: List<AdditiveResponse> = emptyList(),

	@SerializedName("product_name")
	val productName: String = "",

	@SerializedName("type_cost")
	val typeCost: Double? = null
)
