/*
 * Payment details of an order: a type and a payment_id, both optional.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

class Payment(
    val type: String? = null,
    @SerializedName("payment_id")
    val paymentId: String? = null
)
