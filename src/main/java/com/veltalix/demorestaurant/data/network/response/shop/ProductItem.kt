/*
 * Holds one shop product read from a JSON response through Gson, with @SerializedName mapping
 * snake_case keys such as type_cost onto camelCase properties. A product nests its property groups
 * as PropertiesItem lists, its stock entries as RemaindersItem lists and its counts as TypeCounts.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

/**
 * Only id must be given to the constructor; cost, discount and the button_opens_product flag stay
 * raw strings, so callers must parse any number or boolean themselves.
 */
data class ProductItem(
        var id: String,
        var name: String? = null,
        var badge: String? = null,
        var description: String? = null,
        var images: List<String> = emptyList(),
        var properties: List<PropertiesItem>? = null,

        @SerializedName("type_name")
        var typeName: String? = null,
        @SerializedName("badge_id")
        var badgeId: String? = null,
        @SerializedName("button_opens_product")
        var shouldOpenProduct: String? = null,
        @SerializedName("provider_id")
        var providerId: String? = null,
        @SerializedName("section_id")
        var sectionId: String? = null,
        @SerializedName("type_cost")
        var typeCost: String? = null,
        @SerializedName("type_cost_discount")
        var typeCostDiscount: String? = null,
        @SerializedName("type_counts")
        val typeCounts: TypeCounts? = null,
        @SerializedName("type_description")
        var typeDescription: String? = null,
        @SerializedName("type_description_measure")
        val typeDescriptionMeasure: String? = null,
        @SerializedName("type_id")
        var typeId: String? = null,

        val remainders: List<RemaindersItem>? = null
)
