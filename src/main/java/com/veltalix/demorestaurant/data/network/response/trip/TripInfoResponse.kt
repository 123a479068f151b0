/*
 * Trip response that adds the server's current time and a nullable trip result to BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class TripInfoResponse : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long = 0L
        /**
         * Private setters mean only Gson's reflection fills these.
         */
        private set

    var result: TripInfoResult? = null
        private set
}
