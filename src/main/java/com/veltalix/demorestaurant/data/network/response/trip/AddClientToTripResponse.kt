/*
 * Wraps the reply to adding a client to a trip; the parsed payload sits under "result".
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class AddClientToTripResponse : BaseResponse() {
    @SerializedName("result")
    var result: AddClientToTripResult? = null
        private set
}
