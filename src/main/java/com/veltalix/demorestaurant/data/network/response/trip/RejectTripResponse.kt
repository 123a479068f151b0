/*
 * Wraps the reply to rejecting a trip: the outcome under "result", plus the server's
 * "current_time" as an integer.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class RejectTripResponse : BaseResponse() {
    @SerializedName("result")
    var result: RejectTripResult? = null
        private set

    @SerializedName("current_time")
    var currentTime: Int? = null
        private set
}
