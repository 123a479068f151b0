/*
 * Drives the shop-order tracking screen. init loads the profile, the profile's city and the stored
 * order, or a blank Order when none is stored. requestOrderInfo then fetches a fresh OrderInfo,
 * and its success callback feeds handleOrder. handleOrder copies the server fields into the held
 * order, then saves and shows it. It shows the car when car data is present and, when a cart is
 * present, builds the time, address, image and cart data for the view. init must run before
 * requestOrderInfo because profile is lateinit and is read there.
 */
package com.veltalix.demorestaurant.ui.tracking.shop

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.CartResponseItemToCartItemMapper
import com.veltalix.demorestaurant.util.RoundUtils

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import moxy.MvpPresenter

class TrackingShopPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val cartResponseItemToCartItemMapper: CartResponseItemToCartItemMapper,
    private val addressItemToAddressMapper: AddressItemToAddressMapper
) : MvpPresenter<TrackingShopView>() {

    /**
     * Filled by init; handleOrder skips its order-updating block while this is null.
     */
    var order: Order? = null
    var city: City? = null
    lateinit var profile: Profile

    fun init(orderId: String) {
        // The profile must be loaded before the city lookup, which uses its cityId.
        profile = profileRepository.getProfile()
        city = tenantRepository.getCity(profile.cityId)
        order = orderRepository.getOrder(orderId) ?: Order()
        order?.let {
            // The type is forced to "SHOP" even on a stored order, before initVars sees it.
            it.orderType = "SHOP"
            viewState.initVars(profile, it)
        }
    }

    fun requestOrderInfo(orderId: String) {
        // Only success and error are handled: onSuccess hands the result to handleOrder, and
        // errors are just printed, so the view gets no error state from a failed request.
        val callback = object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {}

            override fun onSuccess(result: OrderInfo) = handleOrder(result)

            override fun onPostExecute() {}

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        // Asks for a single, non-periodic fetch without a route line, using the profile set by
        // init.
        orderRepository.requestOrderInfo(profile, isPeriodic = false, withRouteLine = false, orderId = orderId, orderType = "SHOP", listener = callback)
    }

    fun handleOrder(orderInfo: OrderInfo) {
        order?.let { order ->
            with(order) {
                orderId = orderInfo.orderId.toString()
                orderNumber = orderInfo.orderNumber ?: ""
                orderType = "SHOP"
                // Treats orderTime minus timeOffset as seconds and stores milliseconds; for
                // example, 1700 − 200 = 1500 becomes 1500000.
                createTime = Date((orderInfo.orderTime - orderInfo.timeOffset).toLong()).time * 1000
                summaryCost = orderInfo.summaryCost
                status = orderInfo.statusGroup
                statusId = orderInfo.statusId.toString()
                statusLabel = orderInfo.statusName ?: ""
                statusDescription = orderInfo.statusDescription
                if (status == "rejected")
                    statusDescription = orderInfo.statusDescription
                else if (status == "completed")
                    fixCost = orderInfo.predvPrice
                orderInfo.tariff?.let { tariffName = it.name }
                orderInfo.fines
                orderInfo.payment?.let { paymentType = it.type }
            }

            val car = orderInfo.carData?.let {
                with(order) {
                    car = it.carDescription ?: ""
                    driver = it.driverFio ?: ""
                    when ("driver_photo") {
                        "driver_photo" -> {
                            photo = it.driverPhoto ?: ""
                        }
                        "car_photo" -> {
                            photo = it.carPhoto ?: ""
                        }
                    }
                }
                // Missing coordinates or heading fall back to 0, so a car with partial data is
                // still shown; with no carData, showCar is not called.
                Car(it.carLat ?: 0.0, it.carLon ?: 0.0, it.degree ?: 0f)
            }

            // The order is saved and shown before the cart check, so this happens even when the
            // screen later shows the loading error.
            updateOrder(order)
            car?.let { viewState.showCar(it) }
        }

        //Добавляем офсет
        if (orderInfo.statusGroup != "car_assigned") {
            // This shifts the displayed time for every status except car_assigned; createTime
            // above already used the unshifted value. For example, orderTime 1700 with offset 200
            // is formatted as 1500 seconds.
            orderInfo.orderTime = orderInfo.orderTime - orderInfo.timeOffset
        }

        when {
            orderInfo.cart != null -> {
                val cart = orderInfo.cart
                // A scheduled timeToOrder from the cart takes priority over the formatted order
                // time; for car_assigned without one, no time is passed.
                val timeStr: String? = when {
                    cart.timeToOrder != null -> "${cart.timeToOrder.date} ${cart.timeToOrder.value}"
                    orderInfo.statusGroup != "car_assigned" -> SimpleDateFormat(
                        "dd MMMM, HH:mm",
                        Locale.getDefault()
                    ).format(Date(orderInfo.orderTime.toLong() * 1000))
                    else -> null
                }
                val phone = "+" + orderInfo.client?.phone
                // Only the exact string "delivery" counts as delivery; any other value, or null,
                // means false.
                val isDelivery = cart.deliveryType.equals("delivery")
                // Uses the last address as the shown destination; with none, the street is empty.
                val lastAddress = orderInfo.address.lastOrNull()
                val house = lastAddress?.house ?: ""
                val street =
                    "${lastAddress?.street ?: ""}${if (house.isNotEmpty()) ", $house" else ""}"
                val imageList = mutableListOf<Pair<String, String?>>()
                cart.items.forEach {
                    // Cutlery lines are left out of the image strip, but they still reach the cart
                    // list below.
                    if (it.productName != "cutlery")
                        imageList.add(
                            Pair(
                                it.productName,
                                when {
                                    // Each pair uses the item's first image, or an empty string
                                    // when it has none.
                                    it.images.isNotEmpty() -> it.images[0]
                                    else -> ""
                                }
                            )
                        )
                }

                when {
                    //Если заказ завершен
                    orderInfo.statusGroup == "completed" -> {
                        // Only completed orders ask the view to show the rating, keyed by the
                        // order id as a string.
                        viewState.showRating(
                            orderInfo.rating,
                            orderInfo.orderId.toString()
                        )
                    }

                    //Если заказ отменен
                    orderInfo.statusGroup == "rejected" -> {
                    }
                }

                // The full address list goes to the view, while the address text above uses only
                // the last entry.
                val cachedItems = addressItemToAddressMapper.responseToCachedList(orderInfo.address)

                viewState.showOrderTracking(
                    orderStatus = orderInfo.statusGroup,
                    orderTime = timeStr,
                    phone = phone,
                    payment = orderInfo.payment?.type ?: "",
                    isDelivery = isDelivery,
                    address = street,
                    imageList = imageList,
                    addressList = cachedItems
                )

                // The cart cost is rounded by RoundUtils, and a missing delivery cost is shown as
                // "0.0".
                viewState.showCartData(
                    cartCost = RoundUtils.roundPrice(cart.cost),
                    cartList = cartResponseItemToCartItemMapper.responseToCachedList(cart.items),
                    tariffName = orderInfo.tariff?.name ?: "",
                    deliveryCost = (cart.deliveryCost ?: 0.0).toString(),
                    deliveryType = orderInfo.cart.deliveryType!!,
                    summaryCost = orderInfo.summaryCost ?: "0"
                )
            }

            else -> {
                // Without a cart, the view gets an error state with the localized loading-order
                // message.
                viewState.showScreenState(ScreenState.Error(context.getString(R.string.error_loading_order)))
            }
        }
    }

    /**
     * Copies the repository's contacts for the current city into a new list; if init has not set a
     * city, a null id is passed.
     */
    fun getCityContact(): List<CityContact> {
        return mutableListOf<CityContact>().apply {
            tenantRepository.getCityContacts(city?.cityId).forEach { add(it) }
        }
    }

    /**
     * Keeps the same instance as the held order, then shows it and saves it through the
     * repository.
     */
    private fun updateOrder(order: Order) {
        this.order = order
        viewState.showOrder(order)
        orderRepository.updateOrder(order)
    }
}
