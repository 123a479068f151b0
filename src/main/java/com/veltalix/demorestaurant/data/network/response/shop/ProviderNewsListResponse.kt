/*
 * Extends BaseResponse with current_time and a result holding the news list; each is null when the
 * JSON omits it.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProviderNewsListResponse : BaseResponse() {
    @SerializedName("current_time")
    val currentTime: Long? = null

    @SerializedName("result")
    val result: ProviderNewsListResult? = null
}
