/*
 * Gson-mapped outcome of creating an order: type, numeric id, order number, payment type, and a
 * prepayment-waiting flag sent as an integer.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class CreateOrderResult(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("order_id")
    val orderId: Int = 0,
    @SerializedName("order_number")
    val orderNumber: String? = null,
    @SerializedName("waiting_for_prepayment")
    val waitingForPrepayment: Int? = 0,
    @SerializedName("payment_type")
    val payment_type: String? = null
)
