/*
 * Holds the integer response_result returned after rating an order.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class OrderRatingResult(
    @SerializedName("response_result")
    val responseResult: Int? = null
)
