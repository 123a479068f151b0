/*
 * Middle layer mapping the order_info key to OrderInfo; null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class OrderInfoResult(
    @SerializedName("order_info")
    val orderInfo: OrderInfo? = null
)
