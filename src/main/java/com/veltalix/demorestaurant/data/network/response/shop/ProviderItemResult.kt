/*
 * Holds one item's parsed details: types, additives, images, counts and properties.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName

/**
 * id has no default, so there is no no-argument constructor. properties alone is mutable and
 * nullable.
 */
data class ProviderItemResult(
    val badge: String? = null,
    val types: List<TypesItem?> = emptyList(),
    val id: String,
    @SerializedName("type_counts")
    val typeCounts: TypeCounts? = null,
    val images: List<String?> = emptyList(),
    val name: String? = null,
    val description: String? = null,
    val additive: List<AdditiveItem?> = emptyList(),
    var properties: List<PropertiesItem?>? = null
)
