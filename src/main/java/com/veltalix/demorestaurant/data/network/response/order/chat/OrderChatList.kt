/*
 * Groups BaseMeta with the list of chat messages, and both stay null when missing.
 */
package com.veltalix.demorestaurant.data.network.response.order.chat

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

data class OrderChatList(
    val meta: BaseMeta? = null,
    val messages: List<MessagesItem>? = null
)
