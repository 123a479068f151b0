/*
 * Pairs an optional BaseMeta with the list of specializations, empty by default.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

data class SpecializationResult(
    val meta: BaseMeta? = null,
    val items: List<SpecializationItem> = emptyList()
)
