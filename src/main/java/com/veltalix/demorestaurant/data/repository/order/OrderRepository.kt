/*
 * Declares the order contract. It pairs local storage of orders, their passengers, time intervals
 * and delivery addresses with network calls that cost, price, create, update, rate, tip, reject
 * and chat about an order. Local reads and writes are blocking calls, some with a suspend twin
 * ending in Async. Network calls either report through a RequestCallbackListener or, for chat,
 * suspend and return a RequestResult. An order is addressed both by a Long key and by a String id.
 * In requestOrderInfo the defaulted isPeriodic comes before the required withRouteLine, so a
 * caller who wants the default must pass the later arguments by name.
 */
package com.veltalix.demorestaurant.data.repository.order

import android.content.Context
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.order.chat.OrderChatListResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.SendOrderChatMessageResponse
import com.veltalix.demorestaurant.data.repository.BaseRepository
import java.io.File

interface OrderRepository : BaseRepository {

    /**
     * The blocking and suspend forms return a single nullable Order, while the List form can hold
     * several, so callers of the single forms must handle a null result.
     */
    fun getActiveOrder(): Order?
    suspend fun getActiveOrderAsync(): Order?
    fun getActiveOrderList(): List<Order>
    /**
     * Temp orders use the same three shapes as active orders: blocking, suspend and list.
     */
    fun getTempOrder(): Order?
    suspend fun getTempOrderAsync(): Order?
    fun getTempOrderList(): List<Order>
    /**
     * Overloaded on key type and resolved at compile time by the argument's static type. A Long
     * matches the key the setOrder* setters take; a String matches the id that setOrderStatus and
     * the network calls take.
     */
    fun getOrder(orderId: Long): Order?
    fun getOrder(orderId: String): Order?
    fun clearObsoleteOrders()
    /**
     * Of the order writes, only updateOrderAsync returns an Int and both inserts return a Long, so
     * callers that need a value back must pick those forms.
     */
    fun upsertOrder(order: Order)
    /**
     * Shares its name with the five-argument updateOrder further down; only that overload takes a
     * listener and reports back through a callback.
     */
    fun updateOrder(order: Order)
    suspend fun updateOrderAsync(order: Order): Int
    fun insertOrder(order: Order): Long
    suspend fun insertOrderAsync(order: Order): Long
    /**
     * Each setOrder* changes one field of the order picked by its Long key. Only intervalId and
     * addressId are nullable, so only those two can be set to null.
     */
    fun setOrderPromo(orderId: Long, promo: String)
    fun setOrderTime(orderId: Long, time: String)
    fun setOrderBonus(orderId: Long, bonus: String)
    fun setOrderDeliveryType(orderId: Long, deliveryType: String)
    fun setOrderComment(orderId: Long, comment: String)
    fun setOrderDeliveryCost(orderId: Long, cost: Double)
    fun setOrderTimeInterval(orderId: Long, intervalId: String?)
    fun setOrderProviderAddress(orderId: Long, addressId: String?)
    /**
     * Takes both keys at once: the Long picks the order, and orderIdReceived is a String id of the
     * kind getOrder(String) and setOrderStatus accept.
     */
    fun setOrderId(orderId: Long, orderIdReceived: String)
    fun setOrderUUID(orderId: Long, uuid: String)
    fun setOrderNumber(orderId: Long, orderNumber: String)
    /**
     * Unlike the neighbouring setters this one suspends, so it must be called from a coroutine;
     * updateOrderTariffData also suspends and passes id, name and type together.
     */
    suspend fun setOrderTariff(orderId: Long, tariff: String)
    fun getOfferOrderResponses(
        context: Context,
        profile: Profile,
        orderId: String,
        listener: RequestCallbackListener
    )

    /**
     * Keyed by the String id rather than the Long key, and the only field setter here that returns
     * an Int.
     */
    fun setOrderStatus(orderId: String, status: String): Int

    /**
     * deletePassenger is overloaded on a Passenger and on a String orderId. upsertPassenger is the
     * only passenger write that also takes the Long order key.
     */
    fun deletePassenger(passenger: Passenger)
    fun insertPassenger(passenger: Passenger)
    fun updatePassenger(passenger: Passenger)
    fun upsertPassenger(passenger: Passenger, orderId: Long)
    fun getPassenger(id: Long): Passenger?
    fun getPassenger(orderId: String): Passenger?
    fun deletePassenger(orderId: String)

    /**
     * Overloaded on Long? and String?, so a bare null literal matches both and does not compile. A
     * caller passing null must give it a type, for example null as String?.
     */
    fun getOrderTimeInterval(id: Long?): OrderTimeInterval?
    fun getOrderTimeInterval(intervalId: String?): OrderTimeInterval?
    fun insertOrderTimeInterval(timeInterval: OrderTimeInterval)
    fun deleteOrderTimeInterval(timeInterval: OrderTimeInterval)
    /**
     * Deletes by the Long order key, beside the overload that takes the interval object.
     */
    fun deleteOrderTimeInterval(orderId: Long)

    fun deleteAddress(address: Address)
    fun insertAddress(address: Address)
    /**
     * Takes the same input as insertAddress but returns a Long, so callers that need a value back
     * use this form.
     */
    fun insertAddressI(address: Address): Long
    fun updateAddress(address: Address)
    /**
     * The field is named by a plain String, so a misspelt name is not caught by the compiler.
     */
    fun updateAddressField(addressId: Long, field: String, value: String)
    fun getAddress(addressId: Long): Address?

    suspend fun getAddressesAsync(orderId: Long): List<Address>
    suspend fun getFirstAddressAsync(orderId: Long): Address?

    fun deleteAddressList(orderId: Long)
    fun updateAddressList(addressList: List<Address>, orderId: Long)
    /**
     * The whole list, the first entry and the last entry are separate lookups by the Long order
     * key; the list and first-entry lookups also have suspend forms, the last-entry lookup does
     * not.
     */
    fun getAddresses(orderId: Long): List<Address>
    fun getFirstAddress(orderId: Long): Address?
    fun getLastAddress(orderId: Long): Address?

    fun requestOrderInfo(
        profile: Profile,
        isPeriodic: Boolean = false,
        withRouteLine: Boolean,
        orderId: String, orderType: String,
        listener: RequestCallbackListener
    )

    /**
     * Costing and pricing each have a cancel method with no arguments, so a cancel cannot single
     * out one of several requests in flight.
     */
    fun costingOrderRequest(
        profile: Profile, order: Order,
        addressList: List<Address>,
        tariffList: List<Tariff>,
        listener: RequestCallbackListener
    )

    fun cancelCostingOrderRequest()
    /**
     * Context, order, profile, addressList and listener are required; the interval, promo code,
     * passenger, cart and delivery fields may all be null.
     */
    fun getOrderPrice(
        context: Context,
        order: Order,
        timeInterval: OrderTimeInterval?,
        profile: Profile,
        addressList: List<Address>,
        promoCode: String?,
        passenger: Passenger?,
        cartList: List<CartItem>?,
        cartCost: String?,
        deliveryType: String?,
        addressId: String?,
        intercom: String?,
        listener: RequestCallbackListener
    )

    fun cancelOrderPriceRequest()
    /**
     * Takes every getOrderPrice argument plus isPrepaymentRequired, unitQuantity and offeredPrice.
     * unitQuantity and intercom sit next to each other as String?, so swapping them positionally
     * still compiles.
     */
    fun createOrderRequest(
        context: Context,
        order: Order,
        timeInterval: OrderTimeInterval?,
        profile: Profile,
        addressList: List<Address>,
        promoCode: String?,
        isPrepaymentRequired: Boolean,
        passenger: Passenger?,
        cartList: List<CartItem>?,
        cartCost: String?,
        deliveryType: String?,
        addressId: String?,
        unitQuantity: String?,
        intercom: String?,
        offeredPrice: String?,
        listener: RequestCallbackListener
    )

    fun updateOrder(
        profile: Profile, order: Order,
        addressList: List<Address>,
        offeredPrice: String?,
        listener: RequestCallbackListener
    )

    suspend fun updateOrderTariffData(orderId: Long, tariffId: String, tariffName: String, tariffType: String)

    /**
     * endDate comes before startDate and both are Long, so positional arguments written in
     * start-end order compile but arrive swapped. page and pageSize are both Int and carry the
     * same risk.
     */
    fun getOrderList(
        context: Context, profile: Profile,
        endDate: Long,
        page: Int,
        pageSize: Int,
        startDate: Long,
        statusGroup: String,
        listener: RequestCallbackListener
    )

    /**
     * Takes a String requestId rather than an order id; updateOrderOfferResponseResult has the
     * same shape.
     */
    fun updateOrderResult(
        profile: Profile,
        requestId: String, listener: RequestCallbackListener
    )

    /**
     * status, orderId and responseUUID are all non-null Strings, so only their order tells them
     * apart.
     */
    fun updateOrderOfferResponse(
        profile: Profile,
        status: String,
        orderId: String,
        responseUUID: String,
        listener: RequestCallbackListener
    )

    fun updateOrderOfferResponseResult(
        profile: Profile,
        requestId: String, listener: RequestCallbackListener
    )

    fun sendResponseOfOrderRequest(
        profile: Profile,
        grade: String,
        orderId: String,
        comment: String,
        listener: RequestCallbackListener
    )

    /**
     * type and value are both Strings, like grade in sendResponseOfOrderRequest.
     */
    fun sendTipForWorker(
        profile: Profile,
        orderId: String,
        type: String,
        value: String,
        listener: RequestCallbackListener
    )

    /**
     * comment is the only nullable argument; statusId and orderId are required.
     */
    fun rejectOrder(
        profile: Profile,
        statusId: String,
        comment: String?,
        orderId: String,
        listener: RequestCallbackListener
    )

    /**
     * Updates the profile from within the order contract, taking the previous phone and a photo
     * File that may be null.
     */
    fun updateProfileRequest(
        profile: Profile,
        oldPhone: String,
        photo: File?,
        listener: RequestCallbackListener
    )

    /**
     * The chat calls suspend and return RequestResult instead of using a listener; page is passed
     * as a String.
     */
    suspend fun getOrderChatList(
        profile: Profile,
        page: String,
        orderId: String
    ): RequestResult<OrderChatListResponse>

    suspend fun sendOrderChatMessage(
        profile: Profile,
        orderId: String,
        text: String
    ): RequestResult<SendOrderChatMessageResponse>

    /**
     * Получение выбранного адреса поставщика для выполнения заказа [Order]
     * Пример - user выбрал из 3 адресов ТоргЦентра второй адрес, тогда в поле `selectedProviderAddressId`,
     * в настоящей модели заказа вернётся id второго адреса
     */
    fun getSelectedProviderAddressId(order: Order): String?
}
