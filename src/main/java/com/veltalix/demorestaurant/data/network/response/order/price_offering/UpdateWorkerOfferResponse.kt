/*
 * Gson-mapped reply to a worker offer update, holding the server's current time and a string
 * result. Both setters are private, so outside code cannot change them.
 */
package com.veltalix.demorestaurant.data.network.response.order.price_offering

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class UpdateWorkerOfferResponse : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long? = null
        private set

    @SerializedName("result")
    var result: String? = null
        private set

}
