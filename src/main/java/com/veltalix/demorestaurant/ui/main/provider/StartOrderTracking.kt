/*
 * Starts order tracking on the view with the order's id, number and status, the caller's type, and
 * null as the last argument.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Order

fun MainProviderPresenter.startOrderTracking(
    order: Order,
    type: String
) = with(viewState) {
    startTracking(
        orderId = order.orderId,
        orderNumber = order.orderNumber,
        orderType = type,
        orderStatus = order.status,
        null
    )
}
