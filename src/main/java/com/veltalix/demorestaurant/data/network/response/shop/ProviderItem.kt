/*
 * Models one provider record parsed from JSON, with snake_case keys mapped to camelCase properties
 * through SerializedName. Every parameter has a default, so Kotlin emits a no-argument
 * constructor, and fields missing from the JSON keep these defaults. Numeric and flag values such
 * as minOrderSum and the pre-order settings are held as strings.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

/**
 * Through items, each provider can contain nested ProviderItem entries, forming a tree. Elements
 * of items and address may be null. allowPreOrder and preOrderTime default to "1" when absent.
 */
data class ProviderItem(
    val address: List<ProviderAddressItem?> = emptyList(),
    val block: String? = null,
    val sort: String? = null,
    val name: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val id: String = "",
    val items: List<ProviderItem?> = emptyList(),
    @SerializedName("average_cooking_time")
    val averageCookingTime: String? = null,
    @SerializedName("average_delivery_time")
    val averageDeliveryTime: String? = null,
    @SerializedName("catalog_type")
    val catalogType: String? = null,
    @SerializedName("cutlery_cost")
    val cutleryCost: String? = null,
    @SerializedName("min_order_sum")
    val minOrderSum: String = "",
    @SerializedName("add_cutlery")
    val addCutlery: String = "",
    @SerializedName("pre_order")
    val allowPreOrder: String = "1",
    @SerializedName("pre_order_time")
    val preOrderTime: String = "1",
    @SerializedName("promo_image")
    val promoImage: String? = null,
    @SerializedName("items_image_format")
    val itemsImageFormat: String? = null,
    @SerializedName("tenant_id")
    val tenantId: String? = null,
    @SerializedName("badge_id")
    val badgeId: String? = null,
    @SerializedName("provider_id")
    val providerId: String? = null
)
