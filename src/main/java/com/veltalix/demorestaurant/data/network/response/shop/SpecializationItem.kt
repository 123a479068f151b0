package com.veltalix.demorestaurant.data.network.response.shop

/**
 * A missing logo falls back to an empty string, while name and id stay null.
 */
data class SpecializationItem(
    val name: String? = null,
    val logo: String = "",
    val id: String? = null
)
