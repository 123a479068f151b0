/*
 * Extends the base response with the accessible cars list and an optional current_time value.
 */
package com.veltalix.demorestaurant.data.network.response.cars

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class AccessibleCarsResponse : BaseResponse() {

    @SerializedName("result")
    val result: List<AccessibleCars> = emptyList()

    @SerializedName("current_time")
    var currentTime: Long? = null
        /**
         * The private setter stops outside code from changing the parsed value.
         */
        private set
}
