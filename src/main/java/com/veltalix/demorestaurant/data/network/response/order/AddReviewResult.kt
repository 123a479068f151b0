/*
 * Wraps the response_result integer, which is null when the JSON omits it.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class AddReviewResult(

    @SerializedName("response_result")
    val responseResult: Int? = null

)
