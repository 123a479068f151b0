/*
 * Response envelope extending BaseResponse whose result reports whether a chat message was sent.
 */
package com.veltalix.demorestaurant.data.network.response.order.chat

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class SendOrderChatMessageResponse(
    val result: SendOrderChatMessageResult? = null
) : BaseResponse()
