/*
 * Holds one story entry; only id is required, other fields may be absent.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

data class StoryListItem(
    val id: String,
    val name: String? = null,
    val logo: String? = null,
    val images: List<String>? = null
)
