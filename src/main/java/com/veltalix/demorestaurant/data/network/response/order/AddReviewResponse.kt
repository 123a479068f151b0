/*
 * Extends BaseResponse with the server's current_time and an AddReviewResult; each stays null when
 * the JSON omits it.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class AddReviewResponse : BaseResponse() {
    @field:SerializedName("current_time")
    val currentTime: Long? = null

    @field:SerializedName("result")
    val result: AddReviewResult? = null
}
