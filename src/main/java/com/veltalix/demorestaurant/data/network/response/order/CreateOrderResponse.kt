/*
 * Adds the created-order result and server time to the BaseResponse envelope; Gson sets them,
 * callers only read.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class CreateOrderResponse: BaseResponse(){
    @SerializedName("result")
    var result: CreateOrderResult? = null
        private set

    @SerializedName("current_time")
    var currentTime: String? = null
        private set
}
