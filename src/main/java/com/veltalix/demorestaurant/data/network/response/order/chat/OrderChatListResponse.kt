/*
 * Response envelope extending BaseResponse whose result, when present, holds the chat list.
 */
package com.veltalix.demorestaurant.data.network.response.order.chat

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class OrderChatListResponse(
    val result: OrderChatList? = null
) : BaseResponse()
