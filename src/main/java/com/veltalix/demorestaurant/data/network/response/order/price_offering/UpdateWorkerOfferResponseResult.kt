/*
 * This reply has the same shape as UpdateWorkerOfferResponse, but result is an Int that defaults
 * to 0. A missing key therefore reads as 0 rather than null.
 */
package com.veltalix.demorestaurant.data.network.response.order.price_offering

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class UpdateWorkerOfferResponseResult : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long? = null
        private set

    @SerializedName("result")
    var result: Int = 0
        private set

}
