/*
 * Holds a section's product items, with an empty list by default.
 */
package com.veltalix.demorestaurant.data.network.response.shop

data class SectionsItem(
    var id: String,
    var name: String? = null,
    var items: List<ProductItem> = emptyList()
)
