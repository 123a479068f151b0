/*
 * Reply to updating a client's own address, with the current time as a number and a list result.
 */
package com.veltalix.demorestaurant.data.network.response.profile.addresses

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ClientOwnAddressUpdateResponse : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long? = null
        /**
         * Only deserialization sets the time, and outside code can only read it.
         */
        private set

    @SerializedName("result")
    val result: List<Any> = emptyList()

}
