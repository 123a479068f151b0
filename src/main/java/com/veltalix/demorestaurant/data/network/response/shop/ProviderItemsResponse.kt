/*
 * Extends BaseResponse with a current_time value and an optional ProviderItems result; both stay
 * null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProviderItemsResponse : BaseResponse() {
    @SerializedName("current_time")
    var currentTime: Long? = null


    var result: ProviderItems? = null

}
