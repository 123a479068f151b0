/*
 * Room entity for the orders table that keeps one order's status, driver, cost, timing, tariff,
 * payment and delivery values as flat columns. Several properties are stored under column names
 * that differ from their property names, so queries must use the column names. Fields marked
 * @Ignore hold related objects (route points, passenger, addresses, car, cost breakdown, settings)
 * only in memory. They are empty or null on any order read back from the table.
 */
package com.veltalix.demorestaurant.data.model

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.order.OrderDetailCost
import com.veltalix.demorestaurant.data.model.order.OrderSettings
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The status argument only sets the initial value of the status property.
 */
@Entity(tableName = "orders")
class Order(
    status: String = ""
) {
    /**
     * The key is stored in column uid and is separate from the string orderId.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0
    var orderId: String = ""
    var orderNumber: String = ""
    @ColumnInfo(name = "orderStatus")
    var status: String = status
    var statusLabel: String = ""
    var driver: String = ""
    var photo: String = ""
    var car: String = ""
    var cost: String = ""
    var createTime: Long = 0
    @ColumnInfo(name = "time")
    var orderTime: String = ""
    var tariffId: String = ""
    var review: String = ""
    var stars: Int = 0
    var comment: String = ""
    @ColumnInfo(name = "bonusPaymentType")
    var bonus: String = "0"
    /**
     * This stored string and the ignored orderDetailCost object are independent fields; nothing
     * here derives one from the other.
     */
    var detailCost: String? = null
    var fixCost: String? = null
    @ColumnInfo(name = "timeIntervalId")
    var orderTimeInterval: String? = null
    var statusId: String? = null
    var paymentType: String? = null
    var pan: String? = null
    @ColumnInfo(name = "promotionCode")
    var promo: String? = null
    var route: String? = null
    @ColumnInfo(name = "orderTUID")
    var uuid: String? = null
    var companyId: String? = null
    var statusDescription: String? = null
    var providerAddressId: String? = null
    /**
     * Column names are crossed here: orderType is stored in column type, while deliveryType uses
     * the column named orderType.
     */
    @ColumnInfo(name = "type")
    var orderType: String? = null
    /**
     * Stored in column costShipping.
     */
    @ColumnInfo(name = "costShipping")
    var deliveryCost: Double = 0.0
    // OrderDao.setOrderDeliveryType writes the delivery type into the orderType column
    @ColumnInfo(name = "orderType")
    var deliveryType: String? = null
    /**
     * Stored in column tariffNumber.
     */
    @ColumnInfo(name = "tariffNumber")
    var tariffName: String? = null
    // written by OrderDao.updateOrderTariffData
    var tariffType: String? = null
    var summaryCost: String? = null
    /**
     * Not persisted, so an order loaded from Room has a null routeList until it is filled again.
     */
    @Ignore
    var routeList: List<LatLng>? = null
    @Ignore
    var passenger: Passenger? = null
    /**
     * Defaults to an empty list rather than null, so callers can iterate it without a null check.
     */
    @Ignore
    var addresses: List<Address> = listOf()
    @Ignore
    var carObject: Car? = null
    @Ignore
    var orderDetailCost: OrderDetailCost? = null
    @Ignore
    var settings: OrderSettings? = null

    /**
     * The text omits bonus, orderTimeInterval, tariffType, routeList, carObject and settings.
     */
    override fun toString(): String {
        return "Order(id=$id, orderId='$orderId', orderNumber='$orderNumber', status='$status', statusLabel='$statusLabel', driver='$driver', photo='$photo', car='$car', cost='$cost', createTime=$createTime, orderTime='$orderTime', tariffId='$tariffId', review='$review', stars=$stars, comment='$comment', detailCost=$detailCost, fixCost=$fixCost, statusId=$statusId, paymentType=$paymentType, pan=$pan, promo=$promo, route=$route, uuid=$uuid, companyId=$companyId, statusDescription=$statusDescription, providerAddressId=$providerAddressId, orderType=$orderType, deliveryCost=$deliveryCost, deliveryType=$deliveryType, tariffName=$tariffName, summaryCost=$summaryCost, passenger=$passenger, addresses=$addresses, orderDetailCost=$orderDetailCost)"
    }


}
