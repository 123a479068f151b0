/*
 * Turns chat messages into OrderChatItem rows for one order, and orderId must be set on the mapper
 * before any mapping call, or the lateinit access throws.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.order.OrderChatItem
import com.veltalix.demorestaurant.data.network.response.order.chat.MessagesItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class OrderChatListMapper(val context: Context): EntityMapper<MessagesItem, OrderChatItem> {

    lateinit var orderId: String

    override fun responseToCached(item: MessagesItem): OrderChatItem {
        // Time arrives in seconds and is stored as a millisecond string, so 42 becomes "42000" and
        // null becomes "0". A null text becomes the localized deleted-message string and a null
        // type becomes "1".
        return OrderChatItem(
            orderId = orderId,
            time =  ((item.time?.toLong() ?: 0L) * 1_000L).toString(),
            text = item.text ?: context.getString(R.string.dialog_order_chat_message_deleted),
            type =  item.type ?: "1"
        )
    }

    override fun responseToCachedList(list: List<MessagesItem>): List<OrderChatItem> {
        val res = mutableListOf<OrderChatItem>()
        list.forEach {
            res.add(responseToCached(it))
        }
        return res
    }

}
