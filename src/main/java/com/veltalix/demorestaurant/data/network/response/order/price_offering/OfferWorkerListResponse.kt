/*
 * Gson-mapped response that carries the server's current time and a list of worker offers.
 */
package com.veltalix.demorestaurant.data.network.response.order.price_offering

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class OfferWorkerListResponse: BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long? = null
        private set

    /**
     * This starts as an empty list, so a missing key leaves it empty rather than null.
     */
    @SerializedName("result")
    val result = listOf<OfferWorkerListResult>()
}
