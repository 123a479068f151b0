/*
 * Carries the bank card check reply: the server's current time as text and a result of unspecified
 * type.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class CheckBankCardResponse : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: String? = null
        /**
         * The setters are private, so only deserialization fills these fields.
         */
        private set

    @SerializedName("result")
    var result: Any? = null
        private set

}
