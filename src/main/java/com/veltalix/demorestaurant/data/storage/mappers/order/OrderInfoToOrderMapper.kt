/*
 * Converts a full order-info response into the Order model, with route points, car and driver
 * data, payment details, chat settings and addresses. The injected AddressItemToAddressMapper
 * supplies the address list, which this mapper then numbers and hashes. Each optional response
 * section is handled on its own: a missing section leaves its Order fields as Order() set them,
 * except car data, whose absence sets carObject to null.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.order.OrderSettings
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.util.HashMD5
import java.util.Date
import java.util.Locale

class OrderInfoToOrderMapper(private val addressItemToAddressMapper: AddressItemToAddressMapper): EntityMapper<OrderInfo, Order> {

    override fun responseToCached(item: OrderInfo): Order {
        // orderTime minus timeOffset is in seconds and is scaled to milliseconds, so 1000 - 400
        // gives 600000. The Long is then passed to the formatter, which reads a Number as
        // milliseconds.
        val time = Date((item.orderTime - item.timeOffset).toLong()).time * 1000
        val loc = Locale.getDefault()
        val formatter =
            java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", loc)
        val dt = formatter.format(time)
        return Order().also {
            it.orderId = item.orderId.toString()
            it.orderNumber = item.orderNumber ?: ""
            it.createTime = time
            it.orderTime = dt
            it.status = item.statusGroup
            it.statusId = item.statusId.toString()
            it.statusLabel = item.statusName ?: ""
            it.statusDescription = item.statusDescription
            if (it.status == "rejected") {
                it.statusDescription = item.statusDescription
            } else if (it.status == "completed") {
                it.fixCost = item.predvPrice
            }
            // Each route point is read as [latitude, longitude], and a null route yields an empty
            // list.
            item.routeInfo?.let { routeInfo ->
                val list = mutableListOf<LatLng>()
                routeInfo.route?.forEach { point ->
                    list.add(LatLng(point[0], point[1]))
                }
                it.routeList = list
            }
            item.carData?.let { carData ->
                it.car = carData.carDescription ?: ""
                it.driver = carData.driverFio ?: ""
                // The worker photo source is fixed to the driver photo
                when ("driver_photo") {
                    "driver_photo" -> it.photo = carData.driverPhoto ?: ""
                    "car_photo" -> it.photo = carData.carPhoto ?: ""
                }
                // Missing car coordinates and heading default to zero.
                it.carObject = Car(
                    lat = carData.carLat ?: 0.0,
                    lon = carData.carLon ?: 0.0,
                    bearing = carData.degree ?: 0.0F
                )
            } ?: run {
                it.carObject = null
            }
            item.payment?.let { payment ->
                it.paymentType = payment.type
                // paymentId goes to pan only for CARD and to companyId only for CORP_BALANCE, and
                // any other type or an empty id sets neither.
                if (!payment.paymentId.isNullOrEmpty()) {
                    if (payment.type == "CARD") {
                        it.pan = payment.paymentId
                    } else if (payment.type == "CORP_BALANCE") {
                        it.companyId = payment.paymentId
                    }
                }
            }
            it.orderType = item.orderType
            it.tariffName = item.tariff?.name
            it.deliveryType = item.cart?.deliveryType
            // Uses the detailed cost summary whenever that block exists, and the top-level
            // summaryCost otherwise.
            it.summaryCost = if (item.detailCostInfo != null) item.detailCostInfo.summaryCost else item.summaryCost
            // The chat is shown only when the flag is exactly 1, and a missing settings block
            // counts as off.
            it.settings = OrderSettings(
                showOrderChat = item.settings?.showOrderChat == 1
            )
            // cnt numbers the addresses 0, 1, 2 in list order. Each hash is built from street,
            // house and label joined together, so addresses that match in all three get equal
            // hashes.
            var cnt = 0
            it.addresses = addressItemToAddressMapper.responseToCachedList(item.address)
                .onEach { address ->
                    address.position = cnt++
                    address.hash = HashMD5.getHash(address.street + address.house + address.label)
                }
        }
    }

    override fun responseToCachedList(list: List<OrderInfo>): List<Order>  {
        val res = ArrayList<Order>()
        list.forEach {
            res.add(responseToCached(it))
        }
        return res
    }

}
