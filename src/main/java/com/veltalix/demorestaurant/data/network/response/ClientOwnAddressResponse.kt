/*
 * Response listing the client's own saved addresses, plus a current_time value that stays null
 * when absent.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ClientOwnAddressResponse : BaseResponse() {

    @SerializedName("current_time")
    var currentTime: Long? = null

    @SerializedName("result")
    var result: List<ClientOwnAddressItem> = emptyList()
}
