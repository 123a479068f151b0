/*
 * Pairs a BaseMeta under meta with the ProviderNewsItem entries read from list, which default to
 * empty.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

class ProviderNewsListResult(
    @SerializedName("meta")
    val meta: BaseMeta? = null,
    @SerializedName("list")
    val list: List<ProviderNewsItem> = listOf()
)
