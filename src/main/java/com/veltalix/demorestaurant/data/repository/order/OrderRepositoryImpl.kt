/*
 * Stores orders and their addresses, passenger and time intervals through OrderDao, and sends
 * order-related HTTP requests through ClientApi. Local methods mostly pass straight to the DAO;
 * the temp and active order lookups also load the order's addresses in a second query. Each RxJava
 * network method works the same way: it puts its parameters into a TreeMap and passes that map
 * with the profile to getHeaders, then calls the matching ClientApi method with the same values as
 * separate arguments. Responses are delivered on the main thread, and handleResponse unwraps them
 * per type for the RequestCallbackListener. The two chat methods instead suspend and return a
 * RequestResult.
 */
package com.veltalix.demorestaurant.data.repository.order

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.text.TextUtils
import androidx.sqlite.db.SimpleSQLiteQuery
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.CostingOrderResponse
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderInfoResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderListResponse
import com.veltalix.demorestaurant.data.network.response.order.OrderRatingResponse
import com.veltalix.demorestaurant.data.network.response.order.PrepareOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.RejectOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.UpdateOrderResponse
import com.veltalix.demorestaurant.data.network.response.order.UpdateOrderResponseResult
import com.veltalix.demorestaurant.data.network.response.order.WorkerTipsResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.OrderChatListResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.SendOrderChatMessageResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.OfferWorkerListResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.UpdateWorkerOfferResponse
import com.veltalix.demorestaurant.data.network.response.order.price_offering.UpdateWorkerOfferResponseResult
import com.veltalix.demorestaurant.data.network.response.profile.UpdateProfileResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.OrderDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.UriUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * createOrderRequest, getOrderPrice, getOrderList and getOfferOrderResponses pass their own
 * Context argument to getHeaders; every other network method uses the context given here. helper
 * supplies the stored device token and the courier-on-map preference.
 */
class OrderRepositoryImpl constructor(
    private val clientApi: ClientApi,
    private val tenantDao: TenantDao,
    private val orderDao: OrderDao,
    private val context: Context,
    private val helper: PreferencesHelper
) : BaseRepositoryImpl(), OrderRepository {

    /**
     * Holds only getOrderPrice subscriptions, so cancelOrderPriceRequest can drop a pending price
     * request without touching the requests kept in compositeDisposable.
     */
    private var orderPriceDisposable = CompositeDisposable()
    /**
     * Holds only costingOrderRequest subscriptions, so cancelCostingOrderRequest can cancel
     * costing on its own.
     */
    private var costingOrderDisposable = CompositeDisposable()

    override fun insertAddress(address: Address) {
        orderDao.insertAddress(address)
    }

    /**
     * Same insert as insertAddress, but returns the value the DAO gives back for the new row.
     */
    override fun insertAddressI(address: Address): Long {
      return  orderDao.insertAddress(address)
    }

    override fun updateAddress(address: Address) {
        orderDao.updateAddress(address)
    }

    /**
     * Replaces every address of the order. Existing rows are deleted first, so a failure partway
     * leaves only the addresses inserted so far. Each given object is changed in place, which
     * means the caller's list ends up with orderId, position and hash set. Positions follow list
     * order from 0, so a list of three gets 0, 1 and 2.
     */
    override fun updateAddressList(addressList: List<Address>, orderId: Long) {
        deleteAddressList(orderId)
        var position = 0
        for (addr in addressList) {
            addr.orderId = orderId
            addr.position = position
            // The hash input is a plain concatenation with no separator: city, street, house and
            // label, then lat and lon in their string forms.
            addr.hash = HashMD5.getHash(
                addr.city + addr.street + addr.house +
                        addr.label + addr.lat + addr.lon
            )
            insertAddress(addr)
            position++
        }
    }

    /**
     * The column name is placed straight into the SQL text, so it must be a real column of
     * addresses. Only the value is bound.
     */
    override fun updateAddressField(addressId: Long, field: String, value: String) {
        // значение передаётся параметром запроса, а не подставляется в SQL
        val finalValue = if (value.isEmpty()) "NULL" else "?"
        // Example: field "porch" with value "" runs UPDATE addresses SET porch = NULL WHERE uid =
        // 12 with no arguments. Value "3" runs SET porch = ? with "3" bound. The id is written
        // into the SQL text as a number.
        val bindArgs: Array<Any?> = if (value.isEmpty()) emptyArray() else arrayOf(value)
        val sql = "UPDATE addresses SET $field = $finalValue WHERE uid = $addressId"
        // A constraint violation is printed and swallowed, so the caller gets no signal that the
        // row was left unchanged.
        try {
            orderDao.updateAddressField(SimpleSQLiteQuery(sql, bindArgs))
        } catch (e: SQLiteConstraintException) {
            e.printStackTrace()
        }

    }

    override fun getAddress(addressId: Long): Address? {
        return orderDao.getAddress(addressId)
    }

    override fun getFirstAddress(orderId: Long): Address? {
        return orderDao.getFirstAddress(orderId)
    }

    override suspend fun getFirstAddressAsync(orderId: Long): Address? {
      return orderDao.getFirstAddressAsync(orderId)
    }

    override fun getLastAddress(orderId: Long): Address? {
        return orderDao.getLastAddress(orderId)
    }

    override fun getAddresses(orderId: Long): List<Address> {
        return orderDao.getAddresses(orderId)
    }

    override suspend fun getAddressesAsync(orderId: Long): List<Address> {
       return orderDao.getAddressesAsync(orderId)
    }

    override fun deleteAddressList(orderId: Long) {
        orderDao.deleteAddressList(orderId)
    }

    override fun deleteAddress(address: Address) {
        orderDao.deleteAddress(address)
    }

    override fun insertOrder(order: Order): Long {
        return orderDao.insertOrder(order)
    }

    override suspend fun insertOrderAsync(order: Order): Long {
      return orderDao.insertOrderAsync(order)
    }

    override fun updateOrder(order: Order) {
        orderDao.updateOrder(order)
    }

    override fun upsertOrder(order: Order) {
        orderDao.upsertOrder(order)
    }

    override suspend fun updateOrderAsync(order: Order): Int {
       return orderDao.updateOrderAsync(order)
    }

    override suspend fun updateOrderTariffData(
        orderId: Long,
        tariffId: String,
        tariffName: String,
        tariffType: String
    ) {
        orderDao.updateOrderTariffData(orderId, tariffId, tariffName, tariffType)
    }

    override fun clearObsoleteOrders() {
        orderDao.clearObsoleteOrders()
    }

    override fun setOrderBonus(orderId: Long, bonus: String) {
        orderDao.setOrderBonus(orderId, bonus)
    }

    override fun setOrderComment(orderId: Long, comment: String) {
        orderDao.setOrderComment(orderId, comment)
    }

    override fun setOrderPromo(orderId: Long, promo: String) {
        orderDao.setOrderPromo(orderId, promo)
    }

    override fun setOrderDeliveryCost(orderId: Long, cost: Double) {
        orderDao.setOrderDeliveryCost(orderId, cost)
    }

    override fun setOrderDeliveryType(orderId: Long, deliveryType: String) {
        orderDao.setOrderDeliveryType(orderId, deliveryType)
    }

    override fun setOrderId(orderId: Long, orderIdReceived: String) {
        orderDao.setOrderId(orderId, orderIdReceived)
    }

    override fun setOrderNumber(orderId: Long, orderNumber: String) {
        orderDao.setOrderNumber(orderId, orderNumber)
    }

    override fun setOrderProviderAddress(orderId: Long, addressId: String?) {
        orderDao.setOrderProviderAddress(orderId, addressId)
    }

    /**
     * Matches on the String order id, not the local row id, and returns the DAO result unchanged.
     */
    override fun setOrderStatus(orderId: String, status: String): Int {
        return orderDao.setOrderStatus(orderId, status)
    }

    override suspend fun setOrderTariff(orderId: Long, tariff: String) {
        orderDao.setOrderTariff(orderId, tariff)
    }

    override fun setOrderTime(orderId: Long, time: String) {
        orderDao.setOrderTime(orderId, time)
    }

    override fun setOrderTimeInterval(orderId: Long, intervalId: String?) {
        orderDao.setOrderTimeInterval(orderId, intervalId)
    }

    override fun setOrderUUID(orderId: Long, uuid: String) {
        orderDao.setOrderUUID(orderId, uuid)
    }

    /**
     * Loads the temp order, then fills its addresses with a second query on its local id. Returns
     * null when no temp order exists.
     */
    override fun getTempOrder(): Order? {
        val order = orderDao.getTempOrder()
        if (order != null) {
            order.addresses = getAddresses(order.id)
        }
        return order
    }

    /**
     * Same as getTempOrder, but both queries are suspend DAO calls. The elvis return skips the
     * address query when there is no order.
     */
    override suspend fun getTempOrderAsync(): Order? {
        val order = orderDao.getTempOrderAsync() ?: return null
        order.addresses = orderDao.getAddressesAsync(order.id)
        return order
    }

    override fun getTempOrderList(): List<Order> {
      return orderDao.getTempOrderList()
    }

    /**
     * Loads the active order and attaches its addresses by local id. Returns null when there is no
     * active order.
     */
    override fun getActiveOrder(): Order? {
        val order = orderDao.getActiveOrder()
        if (order != null) {
            order.addresses = getAddresses(order.id)
        }
        return order
    }

    /**
     * Suspend version of getActiveOrder. It returns early on a null order, so no address query
     * runs in that case.
     */
    override suspend fun getActiveOrderAsync(): Order? {
        val order = orderDao.getActiveOrderAsync()?: return null

            order.addresses = orderDao.getAddressesAsync(order.id)

        return order
    }

    override fun getActiveOrderList(): List<Order> {
        // A null from the DAO becomes an empty list, so callers always receive a list.
        return orderDao.getActiveOrderList() ?: emptyList()
    }

    /**
     * The String overload looks up through getOrderById and the Long overload by local row id.
     * Unlike the temp and active lookups, neither fills addresses.
     */
    override fun getOrder(orderId: String): Order? {
        return orderDao.getOrderById(orderId)
    }

    override fun getOrder(orderId: Long): Order? {
        return orderDao.getOrder(orderId)
    }

    /**
     * Looks up by the order's local id, not by its String orderId.
     */
    override fun getSelectedProviderAddressId(order: Order): String? {
        return orderDao.getSelectedProviderAddressId(order.id)
    }

    override fun insertOrderTimeInterval(timeInterval: OrderTimeInterval) {
        orderDao.insertOrderTimeInterval(timeInterval)
    }

    /**
     * A null id returns null without querying. The String overload below behaves the same way.
     */
    override fun getOrderTimeInterval(id: Long?): OrderTimeInterval? {
        return id?.let { orderDao.getOrderTimeInterval(it) }
    }

    override fun getOrderTimeInterval(intervalId: String?): OrderTimeInterval? {
        if (intervalId == null) return null
        return orderDao.getOrderTimeInterval(intervalId)
    }

    override fun deleteOrderTimeInterval(timeInterval: OrderTimeInterval) {
        orderDao.deleteOrderTimeInterval(timeInterval)
    }

    override fun deleteOrderTimeInterval(orderId: Long) {
        orderDao.deleteOrderTimeInterval(orderId)
    }

    /**
     * Decides between update and insert by passing orderId to getPassenger(Long). The passenger
     * object is stored exactly as given, and this method does not link it to the order.
     */
    override fun upsertPassenger(passenger: Passenger, orderId: Long) {
        val tempPassenger = getPassenger(orderId)
        if (tempPassenger != null) {
            orderDao.updatePassenger(passenger)
        } else {
            orderDao.insertPassenger(passenger)
        }
    }

    override fun insertPassenger(passenger: Passenger) {
        orderDao.insertPassenger(passenger)
    }

    override fun updatePassenger(passenger: Passenger) {
        orderDao.updatePassenger(passenger)
    }

    override fun getPassenger(id: Long): Passenger? {
        return orderDao.getPassenger(id)
    }

    override fun getPassenger(orderId: String): Passenger? {
        return orderDao.getPassenger(orderId)
    }

    override fun deletePassenger(passenger: Passenger) {
        orderDao.deletePassenger(passenger)
    }

    override fun deletePassenger(orderId: String) {
        orderDao.deletePassenger(orderId)
    }

    /**
     * Builds and sends the order-creation request. Parameters are collected in headersMap for
     * getHeaders and passed again to clientApi.createOrder as separate arguments. Most JSON and
     * encoding failures are printed and leave the affected value at its default, often an empty
     * string, so the request is still sent. The promoCode argument is not read: the promo comes
     * from order.promo.
     */
    override fun createOrderRequest(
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
    ) {
        // SHOP orders send order.bonus as is, which may be null. Other order types send the
        // trimmed profile bonusValue when paymentBonus is 1, and "0" otherwise. For example,
        // paymentBonus 1 with bonusValue " 150 " sends "150".
        val bonus: String? = if (order.orderType == "SHOP") order.bonus else {
            if (profile.paymentBonus == 1) profile.bonusValue.trim() else "0"
        }

        // The map accepts null values, so a null bonus is stored under bonus_payment and handed to
        // getHeaders as null.
        val headersMap: MutableMap<String, String?> = TreeMap()

        // additional options
        val jsonOptions = JSONObject()
        val jsonAddress = JSONArray()
        var additionalOptions = ""
        try {
            // The selected options of order.tariffId become an array such as
            // [{"option_id":…,"quantity":"2"}], with quantity sent as a string. If no option is
            // selected, or anything here throws, additional_options is left out of the map and the
            // API receives null.
            val selectedOptionList = tenantDao.getSelectedTariffOptionList(
                order.tariffId
            )
            val jsonOptionsArray = JSONArray()
            if (selectedOptionList != null) {
                for (tariffOption in selectedOptionList) {
                    val currentOptionObject = JSONObject()
                    currentOptionObject.put("option_id", tariffOption.optionIdSecondary)
                    currentOptionObject.put("quantity", tariffOption.selectedCount.toString())
                    jsonOptionsArray.put(currentOptionObject)
                }
            }
            if (jsonOptionsArray.length() > 0) {
                try {
                    val strOptions = jsonOptionsArray.toString()
                    additionalOptions = UriUtils.encode(strOptions)
                    headersMap["additional_options"] = additionalOptions
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Every address in the list is sent, empty ones included, each tagged with profile.cityId.
        // A JSONException on one address drops only that address from the array.
        for (address in addressList) {
            try {
                val currentAddressObject = JSONObject()
                currentAddressObject.put("city_id", profile.cityId)
                currentAddressObject.put("city", address.city)
                //Проверяем есть ли вообще какие-то данные в адресе
                //Если есть улица и дом, но нет label
                var addressLabel = address.label
                // An empty label is built from street and house. Street "Lenina" with house "5"
                // gives "Lenina, 5"; with no house the label is just "Lenina".
                if (addressLabel.isEmpty()) {
                    addressLabel = if (address.house.isEmpty()) {
                        address.street
                    } else {
                        address.street + ", " + address.house
                    }
                }
                currentAddressObject.put("label", addressLabel)
                //проверяем есть ли данные в street адреса
                //если их нет,то берем данные из label
                val street =
                    if (address.street.isEmpty()) address.label else address.street
                // With an empty street the original label is sent as street, not the rebuilt one.
                // Backslashes become slashes, so "A\B" is sent as "A/B".
                currentAddressObject.put("street", street.replace("\\", "/"))
                currentAddressObject.put("house", address.house)
                currentAddressObject.put("housing", address.housing)
                currentAddressObject.put("porch", address.porch)
                currentAddressObject.put("apt", address.apt)
                currentAddressObject.put("lat", address.lat)
                currentAddressObject.put("lon", address.lon)
                // The address's own intercom is added only when it is non-null.
                if (address.intercom != null) {
                    currentAddressObject.put("intercom", address.intercom)
                }
                if (address.responsiblePhone.isNotEmpty()) {
                    currentAddressObject.put(
                        "phone",
                        address.responsiblePhone.replace("[^\\d.]", "")
                    )
                }
                // The comment is trimmed and sent only when non-empty, so a blank-only comment is
                // sent as "".
                if (address.comment.isNotEmpty()) {
                    currentAddressObject.put(
                        "comment",
                        address.comment.trim())
                }
                if (intercom != null) {
                    currentAddressObject.put("intercom", address.intercom)
                }
                currentAddressObject.put("floor", address.floor)
                Timber.d("Address: $currentAddressObject")
                jsonAddress.put(currentAddressObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // приводим список адресов к строке в формате json
        var strAddress = ""
        // Wraps the array as {"address":[…]} and encodes it. Every "%5C" sequence is then deleted
        // from the encoded text. If anything throws, strAddress stays empty and the request still
        // goes out.
        try {
            // запаковываем адреса
            jsonOptions.put("address", jsonAddress)
            strAddress = UriUtils.encode(jsonOptions.toString())
            strAddress = strAddress.replace("%5C".toRegex(), "")
        } catch (e: Exception) {
            e.printStackTrace()
        }


        var strComment = ""
        try {
            // An encoding failure leaves the comment as an empty string.
            strComment = UriUtils.encode(order.comment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val clientPhone: String = profile.phone
        val clientId: String = profile.clientId
        val tariffId = order.tariffId
        // Milliseconds since the epoch as a decimal string. The same value is used in the map and
        // in the request.
        val current_time = java.lang.String.valueOf(Date().time)
        val cityId = profile.cityId
        // A missing or empty stored token is replaced with the literal "emptyToken", so
        // device_token is never empty.
        var deviceToken = helper.getText("device_token")
        if (TextUtils.isEmpty(deviceToken)) deviceToken = "emptyToken"
        val orderTime = if (order.orderTime.isNotEmpty()) order.orderTime else ""
        val payType = profile.paymentType
        // pan is filled only for CARD payments; every other pay type sends an empty string.
        val pan = if (payType == "CARD") profile.pan else ""
        // CORP_BALANCE uses profile.company. Otherwise, when AppParams.isTasi is true,
        // profile.corpId is used, even for CARD or cash; in all other cases the value is empty.
        val companyId =
            if (payType == "CORP_BALANCE") profile.company else if (AppParams.isTasi) profile.corpId else ""
        var jsonCartStr = ""
        // Built only when a cart list is given; with a null list, delivery_info is an empty
        // string. The result is the encoded form of
        // {"address_id":…,"cart":[…],"cart_cost":…,"delivery_type":…}. Because org.json put with a
        // null value removes the key, a null address_id, cart_cost or delivery_type is simply
        // absent.
        if (cartList != null) {
            val jsonDeliveryInfo = JSONObject()
            try {
                jsonDeliveryInfo.put("address_id", addressId)
                val jsonCart = JSONArray()
                // Unlike getOrderPrice, items with quantity 0 are sent here too.
                for (cartItem in cartList) {
                    try {
                        val jsonCartItem = JSONObject()
                        jsonCartItem.put("additive_array", cartItem.additiveIds)
                        jsonCartItem.put("product_id", cartItem.productId)
                        jsonCartItem.put("quantity", cartItem.quantity)
                        // A null providerId leaves shop_provider out of the item entirely, since
                        // putting null removes the key. getOrderPrice sends 0 in that case.
                        jsonCartItem.put("shop_provider", cartItem.providerId?.toInt())
                        jsonCartItem.put("selected_by_user", if (cartItem.selectedByUser) 1 else 0)
                        // typeId is split by CollectionHelper and sent as a JSON array of strings,
                        // for example ["4","9"].
                        val typeIds: List<String> = CollectionHelper.convertStringToList(cartItem.typeId)
                        val jsonTypeIds: MutableList<Any?> = ArrayList()
                        for (typeId in typeIds) {
                            jsonTypeIds.add(typeId)
                        }
                        jsonCartItem.put("type_id", JSONArray(jsonTypeIds))
                        val promoInfo = cartItem.promoInfo
                        if (promoInfo != null) {
                            val jsonPromoInfo = JSONObject()
                            // The promo ids are parsed to Int before sending, so the JSON carries
                            // numbers, not strings.
                            jsonPromoInfo.put("id", promoInfo.promoInfoId.toInt())
                            jsonPromoInfo.put("code_id", promoInfo.codeId.toInt())
                            jsonCartItem.put("promo_info", jsonPromoInfo)
                        }
                        jsonCart.put(jsonCartItem)
                        Timber.d("jsonCartItem $jsonCartItem")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                try {
                    jsonDeliveryInfo.put("cart", jsonCart)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                jsonDeliveryInfo.put("cart_cost", cartCost)
                jsonDeliveryInfo.put("delivery_type", deliveryType)
                try {
                    jsonCartStr = jsonDeliveryInfo.toString()
                    jsonCartStr = UriUtils.encode(jsonCartStr)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // заполняем мапу для генерации подписи
        headersMap["address"] = strAddress
        headersMap["bonus_payment"] = bonus
        headersMap["city_id"] = cityId
        headersMap["client_id"] = clientId
        // The offered price is added only when given; otherwise the key is absent and the API
        // receives null.
        if (offeredPrice != null) headersMap["client_offered_price"] = offeredPrice
        // The passenger of an order for someone else is signed and sent encoded in the passenger
        // fields; with no passenger they are empty. The request passes the same values.
        val passengerLastName = UriUtils.encode(passenger?.lastName ?: "")
        val passengerName = UriUtils.encode(passenger?.name ?: "")
        val passengerPhone = UriUtils.encode(passenger?.phone ?: "")
        val passengerSecondName = UriUtils.encode(passenger?.secondName ?: "")
        headersMap["client_passenger_lastname"] = passengerLastName
        headersMap["client_passenger_name"] = passengerName
        headersMap["client_passenger_phone"] = passengerPhone
        headersMap["client_passenger_secondname"] = passengerSecondName
        headersMap["client_phone"] = clientPhone
        headersMap["comment"] = strComment
        headersMap["company_id"] = companyId
        headersMap["current_time"] = current_time
        headersMap["delivery_info"] = jsonCartStr
        headersMap["device_token"] = deviceToken
        // Checked car models of the tariff are joined with commas and then encoded; model ids 3, 7
        // and 9 give "3,7,9". With none checked, the key is absent and the API receives null.
        val checkedModels = tenantDao.getCheckedModelList(
            order.tariffId
        ) ?: emptyList()
        var exceptCarModels: String? = null
        if (checkedModels.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            var i = 0
            for (carModel in checkedModels) {
                stringBuilder.append(carModel.modelId)
                if (i < checkedModels.size - 1) {
                    stringBuilder.append(",")
                }
                i++
            }
            try {
                exceptCarModels = UriUtils.encode(stringBuilder.toString())
                headersMap["except_car_models"] = exceptCarModels
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        // The string form of order.uuid is the idempotent key. getOrderPrice sends no key of this
        // kind.
        val idempotentKey = order.uuid.toString()
        headersMap["idempotent_key"] = idempotentKey
        val needRouteLine = "0"
        headersMap["need_route_line"] = needRouteLine
        try {
            // The map holds the encoded order time, while the API call below receives the raw
            // orderTime.
            headersMap["order_time"] = UriUtils.encode(orderTime)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        headersMap["pan"] = pan
        headersMap["pay_type"] = payType
        // The map holds the encoded promo, while the API call receives order.promo unencoded. A
        // null promo is absent from the map and passed as null.
        val promo = order.promo
        if (promo != null) {
            val promoString = UriUtils.encode(promo)
            headersMap["promo_code"] = promoString
        }
        val requirePrepayment = "1"
        // "1" is added only when prepayment is required; otherwise the key is absent and null is
        // passed.
        if (isPrepaymentRequired) headersMap["require_prepayment"] = requirePrepayment
        headersMap["tariff_id"] = tariffId
        var strTimeToOrder: String? = null
        // JSONObject.NULL keeps a null id or value as an explicit JSON null instead of dropping
        // the key, giving {"id":null,"date":…,"value":null}. The map holds the encoded JSON and
        // the API call the raw JSON. With no interval, the key is absent and null is passed.
        if (timeInterval != null) {
            val jsonTime = JSONObject()
            jsonTime.put("id", timeInterval.intervalId ?: JSONObject.NULL)
            jsonTime.put("date", timeInterval.date)
            jsonTime.put("value", timeInterval.value ?: JSONObject.NULL)
            strTimeToOrder = jsonTime.toString()
            headersMap["timeToOrder"] = UriUtils.encode(strTimeToOrder)
        }
        // type_request is "1" here and "2" in getOrderPrice.
        val typeRequest = "1"
        headersMap["type_request"] = typeRequest
        // unit_quantity goes into the map only when given; otherwise the API receives null.
        if (unitQuantity != null) {
            val fieldName = "unit_quantity"
            headersMap[fieldName] = unitQuantity
        }
        // getHeaders sees only what headersMap holds at this point. A new request parameter must
        // be put into the map before this call to be included in the headers.
        val headers = getHeaders(context, profile, headersMap)
        // Runs on a new thread and delivers on the main thread. onPreExecute receives the
        // Disposable at subscription, and doFinally calls onPostExecute after success, error or
        // disposal. Server replies go through handleResponse; transport errors go straight to
        // onError.
        val disposable = clientApi
            .createOrder(
                headers,
                if (additionalOptions.isNotEmpty()) additionalOptions else null,
                strAddress, bonus, cityId, clientId,
                offeredPrice, passengerLastName, passengerName, passengerPhone, passengerSecondName, clientPhone,
                strComment, companyId, current_time, jsonCartStr, deviceToken, exceptCarModels, idempotentKey, needRouteLine,
                orderTime, pan, payType, order.promo, if (isPrepaymentRequired) requirePrepayment else null, tariffId, strTimeToOrder, typeRequest, unitQuantity
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                {  listener.onError(it)}
            )
        // Kept in the shared compositeDisposable, so cancelOrderPriceRequest and
        // cancelCostingOrderRequest do not affect it.
        compositeDisposable.add(disposable)
    }

    /**
     * clear() cancels pending price requests but keeps the container usable for the next
     * getOrderPrice call.
     */
    override fun cancelOrderPriceRequest() {
        orderPriceDisposable.clear()
    }

    /**
     * Builds nearly the same parameters as createOrderRequest, with these differences: cart items
     * with quantity 0 or less are skipped, and a null providerId becomes 0. Passenger fields are
     * always empty, and there is no idempotent key, prepayment flag or unit quantity. type_request
     * is "2". The subscription goes into orderPriceDisposable so it can be cancelled alone.
     */
    override fun getOrderPrice(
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
    ) {
        // Same bonus rule as createOrderRequest: order.bonus for SHOP, otherwise the trimmed
        // bonusValue when paymentBonus is 1, else "0".
        val bonus: String? = if (order.orderType == "SHOP") order.bonus else {
            if (profile.paymentBonus == 1) profile.bonusValue.trim() else "0"
        }

        val headersMap: MutableMap<String, String?> = TreeMap()

        // additional options
        val jsonOptions = JSONObject()
        val jsonAddress = JSONArray()
        var additionalOptions = ""
        try {
            val selectedOptionList = tenantDao.getSelectedTariffOptionList(
                order.tariffId
            )
            val jsonOptionsArray = JSONArray()
            if (selectedOptionList != null) {
                for (tariffOption in selectedOptionList) {
                    val currentOptionObject = JSONObject()
                    currentOptionObject.put("option_id", tariffOption.optionIdSecondary)
                    currentOptionObject.put("quantity", tariffOption.selectedCount.toString())
                    jsonOptionsArray.put(currentOptionObject)
                }
            }
            // Without selected options, additional_options is absent from the map and null is
            // passed to the API.
            if (jsonOptionsArray.length() > 0) {
                try {
                    val strOptions = jsonOptionsArray.toString()
                    additionalOptions = UriUtils.encode(strOptions)
                    headersMap["additional_options"] = additionalOptions
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // All addresses are sent, with the same label and street fallbacks as createOrderRequest.
        for (address in addressList) {
            try {
                val currentAddressObject = JSONObject()
                currentAddressObject.put("city_id", profile.cityId)
                currentAddressObject.put("city", address.city)
                //Проверяем есть ли вообще какие-то данные в адресе
                //Если есть улица и дом, но нет label
                var addressLabel = address.label
                if (addressLabel.isEmpty()) {
                    addressLabel = if (address.house.isEmpty()) {
                        address.street
                    } else {
                        address.street + ", " + address.house
                    }
                }
                currentAddressObject.put("label", addressLabel)
                //проверяем есть ли данные в street адреса
                //если их нет,то берем данные из label
                val street =
                    if (address.street.isEmpty()) address.label else address.street
                currentAddressObject.put("street", street.replace("\\", "/"))
                currentAddressObject.put("house", address.house)
                currentAddressObject.put("housing", address.housing)
                currentAddressObject.put("porch", address.porch)
                currentAddressObject.put("apt", address.apt)
                currentAddressObject.put("lat", address.lat)
                currentAddressObject.put("lon", address.lon)
                if (address.intercom != null) {
                    currentAddressObject.put("intercom", address.intercom)
                }
                if (address.responsiblePhone.isNotEmpty()) {
                    currentAddressObject.put(
                        "phone",
                        address.responsiblePhone.replace("[^\\d.]", "")
                    )
                }
                if (address.comment.isNotEmpty()) {
                    currentAddressObject.put(
                        "comment",
                        address.comment.trim())
                }
                if (intercom != null) {
                    currentAddressObject.put("intercom", address.intercom)
                }
                currentAddressObject.put("floor", address.floor)
                Timber.d("Address: $currentAddressObject")
                jsonAddress.put(currentAddressObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // приводим список адресов к строке в формате json
        var strAddress = ""
        try {
            // запаковываем адреса
            jsonOptions.put("address", jsonAddress)
            strAddress = UriUtils.encode(jsonOptions.toString())
            // Same post-processing as createOrderRequest: every "%5C" sequence is removed from the
            // encoded address JSON.
            strAddress = strAddress.replace("%5C".toRegex(), "")
        } catch (e: Exception) {
            e.printStackTrace()
        }


        var strComment = ""
        try {
            strComment = UriUtils.encode(order.comment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val clientPhone: String = profile.phone
        val clientId: String = profile.clientId
        val tariffId = order.tariffId
        val current_time = java.lang.String.valueOf(Date().time)
        val cityId = profile.cityId
        var deviceToken = helper.getText("device_token")
        if (TextUtils.isEmpty(deviceToken)) deviceToken = "emptyToken"
        val orderTime = if (order.orderTime.isNotEmpty()) order.orderTime else ""
        val payType = profile.paymentType
        val pan = if (payType == "CARD") profile.pan else ""
        // Same company rule as createOrderRequest: company for CORP_BALANCE, corpId when
        // AppParams.isTasi, else empty.
        val companyId =
            if (payType == "CORP_BALANCE") profile.company
            else if (AppParams.isTasi) profile.corpId
            else ""
        var jsonCartStr = ""
        if (cartList != null) {
            val jsonDeliveryInfo = JSONObject()
            try {
                jsonDeliveryInfo.put("address_id", addressId)
                val jsonCart = JSONArray()
                for (cartItem in cartList) {
                    // Items with quantity 0 or less are left out, so quantities [2, 0, 1] send two
                    // items. A cart made only of such items sends an empty cart array.
                    if (cartItem.quantity > 0) {
                        try {
                            val jsonCartItem = JSONObject()
                            jsonCartItem.put("additive_array", cartItem.additiveIds)
                            jsonCartItem.put("product_id", cartItem.productId)
                            jsonCartItem.put("quantity", cartItem.quantity)
                            // A null providerId is sent as shop_provider 0 rather than omitted.
                            jsonCartItem.put("shop_provider", cartItem.providerId?.toInt() ?: 0)
                            jsonCartItem.put("selected_by_user", if (cartItem.selectedByUser) 1 else 0)
                            val typeIds: List<String> = CollectionHelper.convertStringToList(cartItem.typeId)
                            val jsonTypeIds: MutableList<Any?> = ArrayList()
                            for (typeId in typeIds) {
                                jsonTypeIds.add(typeId)
                            }
                            jsonCartItem.put("type_id", JSONArray(jsonTypeIds))
                            val promoInfo = cartItem.promoInfo
                            if (promoInfo != null) {
                                val jsonPromoInfo = JSONObject()
                                jsonPromoInfo.put("id", promoInfo.promoInfoId.toInt())
                                jsonPromoInfo.put("code_id", promoInfo.codeId.toInt())
                                jsonCartItem.put("promo_info", jsonPromoInfo)
                            }
                            jsonCart.put(jsonCartItem)
                            Timber.d("jsonCartItem $jsonCartItem")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                try {
                    jsonDeliveryInfo.put("cart", jsonCart)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                jsonDeliveryInfo.put("cart_cost", cartCost)
                jsonDeliveryInfo.put("delivery_type", deliveryType)
                try {
                    jsonCartStr = jsonDeliveryInfo.toString()
                    jsonCartStr = UriUtils.encode(jsonCartStr)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // заполняем мапу для генерации подписи
        headersMap["address"] = strAddress
        headersMap["bonus_payment"] = bonus
        headersMap["city_id"] = cityId
        headersMap["client_id"] = clientId
        // Passenger fields are always empty here. The map holds encoded empty strings for three of
        // them and a plain "" for the phone, and the API call receives "" for all four.
        try {
            headersMap["client_passenger_lastname"] = UriUtils.encode("")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        try {
            headersMap["client_passenger_name"] = UriUtils.encode("")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        headersMap["client_passenger_phone"] = ""
        try {
            headersMap["client_passenger_secondname"] = UriUtils.encode("")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        headersMap["client_phone"] = clientPhone
        headersMap["comment"] = strComment
        headersMap["company_id"] = companyId
        headersMap["current_time"] = current_time
        headersMap["delivery_info"] = jsonCartStr
        headersMap["device_token"] = deviceToken
        val checkedModels = tenantDao.getCheckedModelList(
            order.tariffId
        ) ?: emptyList()
        var exceptCarModels: String? = null
        if (checkedModels.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            var i = 0
            for (carModel in checkedModels) {
                stringBuilder.append(carModel.modelId)
                if (i < checkedModels.size - 1) {
                    stringBuilder.append(",")
                }
                i++
            }
            try {
                exceptCarModels = UriUtils.encode(stringBuilder.toString())
                headersMap["except_car_models"] = exceptCarModels
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        // Route line is never requested for a price.
        val needRouteLine = "0"
        headersMap["need_route_line"] = needRouteLine
        try {
            headersMap["order_time"] = UriUtils.encode(orderTime)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        headersMap["pan"] = pan
        headersMap["pay_type"] = payType
        val promo = order.promo
        if (promo != null) {
            val promoString = UriUtils.encode(promo)
            headersMap["promo_code"] = promoString
        }
        headersMap["tariff_id"] = tariffId
        var strTimeToOrder: String? = null
        if (timeInterval != null) {
            val jsonTime = JSONObject()
            jsonTime.put("id", timeInterval.intervalId ?: JSONObject.NULL)
            jsonTime.put("date", timeInterval.date)
            jsonTime.put("value", timeInterval.value ?: JSONObject.NULL)
            strTimeToOrder = jsonTime.toString()
            headersMap["timeToOrder"] = UriUtils.encode(strTimeToOrder)
        }
        // "2" here, against "1" in createOrderRequest. The trailing null in the call below is the
        // unit quantity, which the price request never sends.
        val typeRequest = "2"
        headersMap["type_request"] = typeRequest
        val headers = getHeaders(context, profile, headersMap)
        val disposable = clientApi
            .getOrderPrice(
                headers,
                if (additionalOptions.isNotEmpty()) additionalOptions else null,
                strAddress, bonus, cityId, clientId,
                "", "", "", "", clientPhone,
                strComment, companyId, current_time, jsonCartStr, deviceToken, exceptCarModels, needRouteLine,
                orderTime, pan, payType, order.promo, tariffId, strTimeToOrder, typeRequest, null
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )
        // Stored in orderPriceDisposable rather than compositeDisposable.
        orderPriceDisposable.add(disposable)
    }

    /**
     * Fetches one page of orders in statusGroup between startDate and endDate. The car photo,
     * driver photo, route line and route polyline flags are all sent as "0".
     */
    override fun getOrderList(
        context: Context,
        profile: Profile,
        endDate: Long,
        page: Int,
        pageSize: Int,
        startDate: Long,
        statusGroup: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        // pSize is non-null exactly when pageSize is above 0. A pageSize of 0 or less leaves
        // page_size out of the map and passes null to the API.
        val pSize = if (pageSize > 0) pageSize.toString() else null
        mapKeys["client_id"] = profile.clientId
        mapKeys["client_phone"] = profile.phone
        mapKeys["current_time"] = currentTime
        mapKeys["end_date"] = endDate.toString()
        val needCarPhoto = "0"
        mapKeys["need_car_photo"] = needCarPhoto
        val needDriverPhoto = "0"
        mapKeys["need_driver_photo"] = needDriverPhoto
        val needRouteLine = "0"
        mapKeys["need_route_line"] = needRouteLine
        mapKeys["page"] = java.lang.String.valueOf(page)
        if (pageSize > 0) mapKeys["page_size"] = pSize!!
        val routePolyline = "0"
        mapKeys["route_polyline"] = routePolyline
        mapKeys["start_date"] = java.lang.String.valueOf(startDate)
        // statusGroup is encoded for both the map and the request; the two encodings are separate
        // calls on the same input.
        val status = UriUtils.encode(statusGroup)
        mapKeys["status_group"] = status
        val timeType = "order"
        mapKeys["time_type"] = timeType
        val headers = getHeaders(context, profile, mapKeys)
        val clientId: String = profile.clientId
        val clientPhone: String = profile.phone
        val end_date = java.lang.String.valueOf(endDate)
        val _page = java.lang.String.valueOf(page)
        val start_date = java.lang.String.valueOf(startDate)
        val _status = UriUtils.encode(statusGroup)
        val disposable = clientApi
            .getOrderList(
                headers, clientId, clientPhone, currentTime, end_date, needCarPhoto, needDriverPhoto,
                needRouteLine, _page, pSize, routePolyline, start_date, _status, timeType
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Asks for the worker responses to an order's offer. Only current_time and order_id go into
     * the map.
     */
    override fun getOfferOrderResponses(
        context: Context,
        profile: Profile,
        orderId: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        mapKeys["current_time"] = currentTime
        mapKeys["order_id"] = orderId
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi.getOfferOrderResponses(headers, currentTime, orderId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse ->
                    handleResponse(listener, baseResponse)
                },
                { throwable ->
                    listener.onError(
                        throwable
                    )
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Sends a grade and comment for an order. The map holds the encoded comment under text, while
     * the API call receives the raw comment.
     */
    override fun sendResponseOfOrderRequest(
        profile: Profile,
        grade: String,
        orderId: String,
        comment: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val current_time = Date().time.toString()
        mapKeys["current_time"] = current_time
        mapKeys["grade"] = grade
        mapKeys["order_id"] = orderId
        mapKeys["text"] = UriUtils.encode(comment)
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi.sendResponse(headers, current_time, grade, orderId, comment)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Requests the order's info once or, when isPeriodic is set, repeatedly. Unlike the other Rx
     * calls, it does not call onPreExecute or onPostExecute, and it runs on the io scheduler.
     */
    override fun requestOrderInfo(
        profile: Profile,
        isPeriodic: Boolean,
        withRouteLine: Boolean,
        orderId: String,
        orderType: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        // photoSets is fixed to "driver_photo", so need_driver_photo is always "true" and
        // need_car_photo "false".
        val photoSets = "driver_photo"
        var isCarPhoto =""
        var isDriverPhoto=""
        when(photoSets){
            "driver_photo"->{
                 isCarPhoto = "false"
                 isDriverPhoto = "true"
            }
            "car_photo"->{
                 isCarPhoto = "true"
                 isDriverPhoto = "false"
            }
        }
        val currentTime = Date().time.toString()
        // The route line flag is "1" when withRouteLine is set, otherwise "0".
        val routeLine = if (withRouteLine) "1" else "0"
        mapKeys["current_time"] = currentTime
        mapKeys["need_car_photo"] = isCarPhoto
        mapKeys["need_driver_photo"] = isDriverPhoto
        mapKeys["need_route_line"] = routeLine
        mapKeys["order_id"] = orderId
        // Poll period: 30 s for SHOP orders with PREF_SHOW_COURIER_ON_THE_MAP enabled, 60 s for
        // other SHOP orders, and 5 s for every other type. It is used only when isPeriodic is
        // true.
        val period = if (orderType == "SHOP" && helper.isPrefEnabled("PREF_SHOW_COURIER_ON_THE_MAP")) {
                30L
            } else if (orderType == "SHOP") {
                60L
            } else {
                5L
            }
        // при периодическом опросе заголовки формируются заново на каждый запрос
        val observableTimer = if (isPeriodic) Observable.interval(period, TimeUnit.SECONDS)
                .startWith(0L)
                .flatMap { clientApi.getOrderInfo(getHeaders(context, profile, mapKeys), currentTime, isCarPhoto, isDriverPhoto, routeLine, orderId)
                        .toObservable() }
        else clientApi.getOrderInfo(getHeaders(context, profile, mapKeys), currentTime, isCarPhoto, isDriverPhoto, routeLine, orderId, )
            .toObservable()

        // With polling, startWith(0L) fires the first request at once and then one per period, and
        // each response goes through handleResponse. An error from any poll ends the whole stream
        // and reaches onError. Otherwise polling continues until this subscription is disposed.
        val disposable = observableTimer
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Sends the profile as multipart parts. The map holds the trimmed client id, encoded email,
     * name and surname, and the phones, while the parts carry the raw profile values. An optional
     * photo becomes a "photo" part of type image/jpeg named after the file; with no photo the part
     * is null.
     */
    override fun updateProfileRequest(
        profile: Profile,
        oldPhone: String,
        photo: File?,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        val clientId: String = profile.clientId
        mapKeys["client_id"] = clientId.trim()
        mapKeys["current_time"] = currentTime
        // If encoding email throws, neither email nor name is put in the map, though both parts
        // are still sent. Surname is guarded separately.
        try {
            mapKeys["email"] = UriUtils.encode(profile.email)
            mapKeys["name"] = UriUtils.encode(profile.name)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        mapKeys["new_phone"] = profile.phone.trim().replace("\\D+", "")
        mapKeys["old_phone"] = oldPhone.trim().replace("\\D+", "")
        try {
            mapKeys["surname"] = UriUtils.encode(profile.surname)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val headers = getHeaders(context, profile, mapKeys)
        val requestBody_clientId = clientId.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestBody_curTime = currentTime.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestBody_email =
            profile.email.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestBody_name = profile.name.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestBody_newPhone =
            profile.phone.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestBody_oldPhone =
            oldPhone.toRequestBody("text/plain".toMediaTypeOrNull())
        val multipartBody_photo: MultipartBody.Part? = photo?.let {
            val requestBody = it.asRequestBody("image/jpeg".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("photo", it.name, requestBody)
        }
        val requestBody_surname =
            profile.surname.toRequestBody("text/plain".toMediaTypeOrNull())
        val disposable = clientApi
            .updateProfile(
                headers, requestBody_clientId, requestBody_curTime, requestBody_email, requestBody_name,
                requestBody_newPhone, requestBody_oldPhone, multipartBody_photo, requestBody_surname)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Sends a rejection with statusId. A null comment is left out of the map and passed as null; a
     * given comment is encoded in the map but passed raw to the API.
     */
    override fun rejectOrder(
        profile: Profile,
        statusId: String,
        comment: String?,
        orderId: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val current_time = Date().time.toString()
        if (comment != null) {
            mapKeys["comment"] = UriUtils.encode(comment)
        }
        mapKeys["current_time"] = current_time
        mapKeys["order_id"] = orderId
        mapKeys["status_id"] = statusId
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi
            .rejectOrder(headers, comment, current_time, orderId, statusId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Sends a tip for the order's worker. type and value go into the map and the request exactly
     * as given, alongside client id and phone.
     */
    override fun sendTipForWorker(
        profile: Profile,
        orderId: String,
        type: String,
        value: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        mapKeys["client_id"] = profile.clientId
        mapKeys["client_phone"] = profile.phone
        mapKeys["current_time"] = currentTime
        mapKeys["order_id"] = orderId
        mapKeys["type"] = type
        mapKeys["value"] = value
        val headers = getHeaders(context, profile, mapKeys)

        val disposable = clientApi.sendTipsForWorker(headers, profile.clientId, profile.phone, currentTime, orderId, type, value)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Suspends instead of using Rx and returns the RequestResult from safeApiCall with
     * Dispatchers.IO. The headers are built inside that block. The map holds the encoded text,
     * while the request carries the raw text.
     */
    override suspend fun sendOrderChatMessage(
        profile: Profile,
        orderId: String,
        text: String
    ): RequestResult<SendOrderChatMessageResponse> {
        val currentTime = Date().time.toString()
        val mapKeys: MutableMap<String, String> = TreeMap()
        mapKeys["current_time"] = currentTime
        mapKeys["order_id"] = orderId
        mapKeys["text"] = UriUtils.encode(text)

        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, mapKeys)
            clientApi.sendOrderChatMessage(headers, currentTime, orderId, text)
        }
    }

    /**
     * Same pattern as sendOrderChatMessage for one page of chat messages. page is used as given in
     * both the map and the request.
     */
    override suspend fun getOrderChatList(
        profile: Profile,
        page: String,
        orderId: String
    ): RequestResult<OrderChatListResponse> {
        val currentTime = Date().time.toString()
        val mapKeys: MutableMap<String, String> = TreeMap()
        mapKeys["current_time"] = currentTime
        mapKeys["page"] = page
        mapKeys["order_id"] = orderId

        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, mapKeys)
            clientApi.getOrderChatList(headers, currentTime, page, orderId)
        }
    }


    /**
     * Cancels pending costing requests; the container stays usable for later calls.
     */
    override fun cancelCostingOrderRequest() {
        costingOrderDisposable.clear()
    }

    /**
     * Requests costs for several tariffs on one route. Only non-empty addresses are sent, and
     * without label, intercom, phone, comment or floor. Tariffs are sent as indexed keys, both in
     * the header map and as a separate map argument. The subscription goes to
     * costingOrderDisposable.
     */
    override fun costingOrderRequest(
        profile: Profile, order: Order, addressList: List<Address>,
        tariffList: List<Tariff>,
        listener: RequestCallbackListener
    ) {
        val current_time = java.lang.String.valueOf(Date().time)
        //Запросы по тарифам передаются отдельным набором полей
        val tariffParams: MutableMap<String, String> = TreeMap()
        val orderTime = order.orderTime
        // приводим заполненные адреса к строке в формате json
        val jsonOptions = JSONObject()
        val jsonAddress = JSONArray()
        for (address in addressList) {
            if (!address.isEmpty) {
                try {
                    val currentAddressObject = JSONObject()
                    currentAddressObject.put("city_id", profile.cityId)
                    currentAddressObject.put("city", address.city)
                    // "house" addresses send their street; every other type sends its label in the
                    // street field. Backslashes become slashes either way.
                    val addressLabel = if (address.type == "house") address.street else address.label
                    currentAddressObject.put("street",addressLabel.replace("\\", "/"))
                    currentAddressObject.put("house", address.house)
                    currentAddressObject.put("housing", address.housing)
                    currentAddressObject.put("porch", address.porch)
                    currentAddressObject.put("apt", address.apt)
                    currentAddressObject.put("lat", address.lat)
                    currentAddressObject.put("lon", address.lon)
                    jsonAddress.put(currentAddressObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // приводим список адресов к строке в формате json
        var strAddress =""
        // Unlike createOrderRequest and updateOrder, "%5C" is not removed from the encoded address
        // here.
        try {
            jsonOptions.put("address", jsonAddress)
            strAddress = UriUtils.encode(jsonOptions.toString())
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        //Добавление запросов по тарифам
        for (i in tariffList.indices) {
            // Three tariffs give the keys tariff_id[0], tariff_id[1] and tariff_id[2], mapped to
            // their tariff ids. An empty list adds no key.
            tariffParams["tariff_id[$i]"] = tariffList[i].tariffId
        }
        //Подготовка дополнительных опций для водителя
        var jsonOptionsStr = ""
        try {
            // Options come only from order.tariffId, even when several tariffs are being costed.
            // With none selected, jsonOptionsStr stays "".
            val selectedOptionList = tenantDao.getSelectedTariffOptionList(
                order.tariffId
            )
            val jsonOptionsArray = JSONArray()
            for (tariffOption in selectedOptionList ?: emptyList()) {
                val currentOptionObject = JSONObject()
                currentOptionObject.put("option_id", tariffOption.optionIdSecondary)
                currentOptionObject.put("quantity", tariffOption.selectedCount.toString())
                jsonOptionsArray.put(currentOptionObject)
            }
            if (jsonOptionsArray.length() > 0) {
                try {
                    val strOptions = jsonOptionsArray.toString()
                    jsonOptionsStr = UriUtils.encode(strOptions)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //Можно задать развернутую строку маршрута
        var needRouteLine = "0"
        //Добавление заголовков для формирования подписи
        val headers: MutableMap<String, String> = TreeMap()
        // additional_options is always in the map here, possibly as an empty string, whereas
        // createOrderRequest leaves the key out.
        headers["additional_options"] = jsonOptionsStr
        headers["address"] = strAddress
        val cityId= profile.cityId
        headers["city_id"] = cityId
        headers["current_time"] = current_time
        headers["need_route_line"] = needRouteLine
        try {
            headers["order_time"] = UriUtils.encode(orderTime)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val clientPhone: String = profile.phone
        // The phone goes under "phone" here, not "client_phone" as in order creation.
        headers ["phone"]= clientPhone
        // Merges the indexed tariff keys so getHeaders sees them together with the fixed keys; the
        // same tariffParams map is also passed to costingOrder.
        headers.putAll(tariffParams)
        val subscribe = clientApi.costingOrder(getHeaders(
            context,
            profile, headers),
            jsonOptionsStr, strAddress, profile.cityId,current_time,needRouteLine, orderTime,profile.phone, tariffParams)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse!!) },
                { throwable -> listener.onError(throwable) }
            )
        costingOrderDisposable.add(subscribe)
    }

    /**
     * Sends a status for one worker response, identified by responseUUID. The map keys are
     * current_time, order_id, phone, status and worker_response_uuid.
     */
    override fun updateOrderOfferResponse(
        profile: Profile,
        status: String,
        orderId: String,
        responseUUID: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        mapKeys["order_id"] = orderId
        mapKeys["current_time"] = currentTime
        mapKeys["worker_response_uuid"] = responseUUID
        mapKeys["status"] = status
        mapKeys["phone"] = profile.phone
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi
            .updateOrderOfferResponse(headers, currentTime, orderId, profile.phone, status, responseUUID)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Sends requestId as request_id, together with phone and time, and reports the response
     * through handleResponse.
     */
    override fun updateOrderOfferResponseResult(
        profile: Profile,
        requestId: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        mapKeys["current_time"] = currentTime
        mapKeys["phone"] = profile.phone
        mapKeys["request_id"] = requestId
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi
            .updateOrderOfferResponseResult(headers, currentTime, profile.phone, requestId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }


    /**
     * Sends a changed route and an optional offered price for the order identified by
     * order.orderId. Addresses are built as in costingOrderRequest (non-empty only, no label), and
     * "%5C" is removed after encoding as in createOrderRequest.
     */
    override fun updateOrder(
        profile: Profile,
        order: Order,
        addressList: List<Address>,
        offeredPrice: String?,
        listener: RequestCallbackListener
    ) {
        val current_time = java.lang.String.valueOf(Date().time)

        // приводим заполненные адреса к строке в формате json
        val jsonOptions = JSONObject()
        val jsonAddress = JSONArray()
        for (address in addressList) {
            if (!address.isEmpty) {
                try {
                    val currentAddressObject = JSONObject()
                    currentAddressObject.put("city_id", profile.cityId)
                    currentAddressObject.put("city", address.city)
                    val addressLabel = if (address.type == "house") address.street else address.label
                    currentAddressObject.put("street", addressLabel.replace("\\", "/"))
                    currentAddressObject.put("house", address.house)
                    currentAddressObject.put("housing", address.housing)
                    currentAddressObject.put("porch", address.porch)
                    currentAddressObject.put("apt", address.apt)
                    currentAddressObject.put("lat", address.lat)
                    currentAddressObject.put("lon", address.lon)
                    jsonAddress.put(currentAddressObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // приводим список адресов к строке в формате json
        var strAddress = ""
        try {
            jsonOptions.put("address", jsonAddress)
            strAddress = UriUtils.encode(jsonOptions.toString())
            strAddress = strAddress.replace("%5C".toRegex(), "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var companyIdStr = ""
        var panStr = ""
        // CORP_BALANCE sends order.companyId and CARD sends order.pan. Each must be non-null for
        // its payment type, or !! throws. Other payment types send both as empty strings.
        if (profile.paymentType == "CORP_BALANCE") {
            companyIdStr = order.companyId!!
        } else if (profile.paymentType == "CARD") {
            panStr = order.pan!!
        }
        val payment = profile.paymentType

        val headers: MutableMap<String, String?> = TreeMap()
        headers["address"] = strAddress
        // Left out of the map when null and passed as null to the API.
        if (offeredPrice != null) headers["client_offered_price"] = offeredPrice
        headers["company_id"] = companyIdStr
        headers["current_time"] = current_time
        headers["order_id"] = order.orderId
        headers ["pan"]= panStr
        headers ["payment"]= payment
        val phone = profile.phone
        headers ["phone"]= phone

        val disposable = clientApi.updateOrder(getHeaders(
            context,
            profile,
            headers),
            strAddress,
            offeredPrice,
            companyIdStr,
            current_time,
            order.orderId,
            panStr,
            payment,
            phone)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Sends requestId under the key update_id, with phone and time.
     */
    override fun updateOrderResult(
        profile: Profile,
        requestId: String,
        listener: RequestCallbackListener
    ) {
        val mapKeys: MutableMap<String, String> = TreeMap()
        val currentTime = Date().time.toString()
        mapKeys["current_time"] = currentTime
        mapKeys["phone"] = profile.phone
        mapKeys["update_id"] = requestId
        val headers = getHeaders(context, profile, mapKeys)
        val disposable = clientApi
            .updateOrderResult(
                headers, currentTime, profile.phone, requestId
            )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { listener.onPreExecute(it) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { baseResponse -> handleResponse(listener, baseResponse) },
                { throwable -> listener.onError(throwable) }
            )

        compositeDisposable.add(disposable)
    }

    /**
     * Clears and then disposes both dedicated containers; the isDisposed checks make a second call
     * skip them. It then calls the base dispose. After this, an RxJava CompositeDisposable
     * disposes anything added at once, so later getOrderPrice or costingOrderRequest subscriptions
     * are cancelled as soon as they are stored.
     */
    override fun dispose() {
        if (!orderPriceDisposable.isDisposed) {
            orderPriceDisposable.clear()
            orderPriceDisposable.dispose()
        }
        if (!costingOrderDisposable.isDisposed) {
            costingOrderDisposable.clear()
            costingOrderDisposable.dispose()
        }
        super.dispose()
    }

    /**
     * Code 0 means success, and the result is unwrapped according to the response's runtime type.
     * Any other code becomes a ResponseError carrying the response's info and code. A code-0
     * response of a type not checked here produces no listener call at all.
     */
    override fun handleResponse(listener: RequestCallbackListener, response: BaseResponse) {
        if (response.code == 0) {
            // Costing passes the whole result; OrderInfo passes only result.orderInfo, and
            // PrepareOrder only result.costResult.
            if (response is CostingOrderResponse) {
                val taxiResult = response.result!!
                listener.onSuccess(taxiResult)
            }  else if (response is UpdateProfileResponse) {
                if (response.result != null) {
                    listener.onSuccess(response.result)
                } else listener.onError(ResponseError(response.info, response.code))
            }  else if (response is OrderInfoResponse) {
                if (response.result != null) {
                    val orderInfo = response.result.orderInfo!!
                    listener.onSuccess(orderInfo)
                } else listener.onError(ResponseError(response.info, response.code))
            } else if (response is OrderListResponse) {
                // Only the orders list of the result is passed on.
                if (response.result != null) listener.onSuccess(response.result.orders)
                else listener.onError(ResponseError(response.info, response.code))
            }else if (response is PrepareOrderResponse) {
                if (response.result != null) {
                    val costResult = response.result.costResult!!
                    listener.onSuccess(costResult)
                } else listener.onError(ResponseError(response.info, response.code))
            }
            else if (response is CreateOrderResponse) {
                if (response.result != null) listener.onSuccess(response.result!!)
                else listener.onError(ResponseError(response.info, response.code))
            } else if (response is OfferWorkerListResponse) {
                // Offer and update responses pass result on as is, without a null check.
                listener.onSuccess(response.result)
            } else if (response is RejectOrderResponse) {
                // Only the rejectResult field of the result reaches the listener.
                val stringRejectOrderResult = response.result!!
                listener.onSuccess(stringRejectOrderResult.rejectResult)
            } else if (response is UpdateWorkerOfferResponse) {
                listener.onSuccess(response.result)
            } else if (response is UpdateWorkerOfferResponseResult) {
                listener.onSuccess(response.result)
            } else if (response is UpdateOrderResponse) {
                listener.onSuccess(response.result)
            } else if (response is UpdateOrderResponseResult) {
                listener.onSuccess(response.result)
            } else if (response is OrderRatingResponse) {
                // Rating and tip results fall back to 0 when the result or its field is null, so
                // onSuccess always receives a value.
                val responseResult = response.result?.responseResult ?: 0
                listener.onSuccess(responseResult)
            } else if (response is WorkerTipsResponse) {
                val tipResult = response.result?.tipForWorker ?: 0
                listener.onSuccess(tipResult)
            }
        } else listener.onError(ResponseError(response.info, response.code))
    }

}
