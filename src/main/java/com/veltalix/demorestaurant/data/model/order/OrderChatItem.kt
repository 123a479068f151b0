package com.veltalix.demorestaurant.data.model.order

import com.veltalix.demorestaurant.data.model.base.IHasId

data class OrderChatItem(
        // ид заказа
        var orderId: String,
        // время
        var time: String,
        // текст
        var text: String,
        // тип сообщения 1-оператор 2-клиент 3-водила
        var type: String) : IHasId {

    // Уникальный id из заказа, времени и текста
    override fun getUniqueId(): String {
        // Fields are joined with commas, so a comma inside text can make two different items share
        // an id.
        return orderId + "," + time + "," + text
    }

    companion object {
        /**
         * Type codes are strings, compared with the string type field rather than numbers.
         */
        const val TYPE_OPERATOR = "1"
        const val TYPE_CLIENT = "2"
        const val TYPE_DRIVER = "3"
    }

}
