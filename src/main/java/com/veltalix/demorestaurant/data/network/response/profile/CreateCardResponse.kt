package com.veltalix.demorestaurant.data.network.response.profile

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

/**
 * Answer to create_client_card: the binding order and the page that binds the card.
 */
class CreateCardResponse(
    val result: CreateCardResult? = null
) : BaseResponse()

/**
 * Every field has a default, so Gson can build this empty; an absent key leaves its field null.
 * The JSON key "order_id" fills orderId.
 */
class CreateCardResult(
    @SerializedName("order_id")
    val orderId: String? = null,
    val url: String? = null
)
