/*
 * Describes one selectable product property, whose property_options key maps to its list of
 * choices.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

data class PropertiesItem(
        val name: String? = null,
        @SerializedName("property_id")
        val propertyId: String,
        @SerializedName("property_options")
        val propertyOptions: List<PropertyOptionsItem> = emptyList()
)
