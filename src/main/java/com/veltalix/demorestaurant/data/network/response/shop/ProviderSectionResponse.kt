/*
 * Extends BaseResponse with a current_time value and an optional ProvidersSectionResult, both null
 * until the JSON supplies them.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProviderSectionResponse : BaseResponse() {
    @SerializedName("current_time")
    var currentTime: Long? = null


    var result: ProvidersSectionResult? = null
}
