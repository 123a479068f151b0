/*
 * Describes one provider address as read from a JSON response through Gson, where SerializedName
 * maps snake_case keys onto properties with different names, such as is_allow_orders onto
 * isAddressEnabled.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves its field null, or an empty list for
 * deliveryType. Coordinates, period and point stay raw strings, so callers must parse them.
 */
data class ProviderAddressItem(
        val id: String? = null,
        val affiliate: String? = null,
        val apt: String? = null,
        val city: String? = null,
        val house: String? = null,
        val housing: String? = null,
        val label: String? = null,
        val lat: String? = null,
        val lon: String? = null,
        val period: String? = null,
        val point: String? = null,
        val polygons: List<ProviderPolygonsResponse>? = null,
        val porch: String? = null,
        val street: String? = null,
        @SerializedName("is_allow_orders")
        val isAddressEnabled: Boolean? = null,
        @SerializedName("delivery_type") val deliveryType: List<String> = listOf(),
        @SerializedName("description_deny_orders")
        val disabledOrdersDescription: String? = null,
        @SerializedName("is_working_now")
        val isWorkingNow: Boolean? = null,
        @SerializedName("text_period")
        val periodText: String? = null,
        @SerializedName("send_to")
        val sendTo: String? = null
)
