/*
 * Pairs a BaseMeta with a list of ProviderItem entries, empty by default; toString prints both
 * fields.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

data class ProvidersResult(
    val meta: BaseMeta? = null,
    val items: List<ProviderItem> = listOf()
){
    override fun toString(): String {
        return "ProvidersResult(meta=$meta, items=$items)"
    }
}
