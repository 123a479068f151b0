package com.veltalix.demorestaurant.data.network.response.shop

/**
 * One catalogue section of a provider as the section list gives it.
 */
data class SectionsResultItem(
    val id: String? = null,
    val name: String? = null,
    val logo: String? = null
)
