package com.veltalix.demorestaurant.data.network.response.order

// Контейнер: массив заказов
data class OrderListResult(
    val orders: List<OrderListItem> = emptyList()
)
