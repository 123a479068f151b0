/*
 * Pairs a BaseMeta with SectionsResultItem entries, which default to an empty list.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

class ProvidersSectionResult(
    val meta: BaseMeta? = null,
    val items: List<SectionsResultItem> = listOf()
)
