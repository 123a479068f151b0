/*
 * Lists tariff groups together with a nullable current_time value as a Long.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class TariffGroupListResponse : BaseResponse() {
    @SerializedName("current_time")
    var currentTime: Long? = null
        private set

    /**
     * Defaults to an empty list if the result key is missing.
     */
    @SerializedName("result")
    val result: List<TariffGroupListResult> = emptyList()

}
