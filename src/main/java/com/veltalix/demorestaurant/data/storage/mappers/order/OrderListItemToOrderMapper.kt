/*
 * Maps the lighter order-list response into Order models, covering status, cost, payment type and
 * addresses but no route, car, photo or settings data. One formatter is created per mapper and is
 * reused for every item's display time.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.network.response.order.OrderListItem
import com.veltalix.demorestaurant.data.storage.EntityMapper
import java.util.Date
import java.util.Locale

class OrderListItemToOrderMapper(private val addressItemToAddressMapper: AddressItemToAddressMapper): EntityMapper<OrderListItem, Order> {

    val formatter =
        java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

    override fun responseToCached(item: OrderListItem): Order {
        return Order().also {
            it.orderId = item.orderId.toString()
            it.orderNumber = item.orderNumber ?: ""
            // A null time or offset counts as 0. The difference is in seconds and is scaled to
            // milliseconds, so 100 - 40 gives 60000, and that value feeds both the formatted
            // string and createTime.
            val time = Date(
                (((item.orderTime ?: 0L) - (item.timeOffset ?: 0L)) * 1_000)
            )
            it.orderTime = formatter.format(time)
            it.createTime = time.time
            it.status = item.statusGroup
            it.statusId = item.statusId.toString()
            it.statusLabel = item.statusName ?: ""
            // Only rejected orders get a status description, and only completed ones get a fixed
            // cost.
            if (it.status == "rejected") {
                it.statusDescription = item.statusDescription
            } else if (it.status != "rejected" && it.status == "completed") {
                it.fixCost = item.predvPrice
            }
            it.paymentType = item.payment?.type
            it.orderType = item.orderType
            it.deliveryType = item.cart?.deliveryType
            it.tariffName = item.tariff?.name
            it.summaryCost = item.summaryCost
            it.addresses = addressItemToAddressMapper.responseToCachedList(item.address)
        }
    }

    override fun responseToCachedList(list: List<OrderListItem>): List<Order>  {
        val res = ArrayList<Order>()
        list.forEach {
            res.add(responseToCached(it))
        }
        return res
    }

}
