/*
 * Pairs a BaseMeta with a list of ProductItem entries, empty by default; toString prints both
 * fields.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

data class SearchProductListResult(
    val meta: BaseMeta? = null,
    val items: List<ProductItem> = listOf()
){
    override fun toString(): String {
        return "SearchProductListResult(meta=$meta, items=$items)"
    }
}
