/*
 * Drives the shop checkout screen: it loads the temporary order, cart, tariff and profile, decides
 * which provider address serves the chosen point, trims the cart to that address's stock, asks the
 * server for a price and finally creates the order. init must run first, because it fills the
 * lateinit fields (order, profile, tariff, deliveryType, providerId, currentAddress) that almost
 * every other method reads. Address choice flows from handleSelectedAddress into updateAddress,
 * which saves the delivery type and calls onIntervalSelected(null); that triggers getOrderPrice,
 * which rebuilds addressList through prepareAddresses before sending. Network work comes back
 * through RequestCallbackListener objects or coroutines in presenterScope, and results reach the
 * screen through viewState.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import android.content.Context
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tenant.UpdateExternalData
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.ClientBalancesResponse
import com.veltalix.demorestaurant.data.network.response.order.CostResult
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResult
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.TimeIntervalToOrderTimeIntervalMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import io.reactivex.disposables.Disposable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import timber.log.Timber

/**
 * Presenter bound to ShopCheckoutView through Moxy; viewState is inherited from MvpPresenter. It
 * holds no data of its own beyond the fields below: it reads and writes orders, cart, provider
 * addresses and profile through the injected repositories, and it saves default-address
 * preferences through preferencesHelper.
 */
class ShopCheckoutPresenter(
    val context: Context,
    val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val tenantRepository: TenantRepository,
    private val preferencesHelper: PreferencesHelper,
    private val providerAddressToAddressMapper: ProviderAddressToAddressMapper,
    private val timeIntervalToOrderTimeIntervalMapper: TimeIntervalToOrderTimeIntervalMapper
) : MvpPresenter<ShopCheckoutView>() {

    /**
     * Set by init from the repository's temporary order and later replaced by refreshBonusCount
     * and updateOrder; reading it before init throws UninitializedPropertyAccessException, and so
     * does reading profile, tariff, deliveryType, providerId or currentAddress.
     */
    lateinit var order: Order
    lateinit var profile: Profile

    lateinit var tariff: Tariff
    /**
     * Stays empty until init copies order.tariffId into it; it keys every cart list read and the
     * cart deletion in clearShopData.
     */
    var tariffId: String = ""

    /**
     * Compared only against the literal "delivery"; any other value is treated as a non-delivery
     * order, which among other things sends just the provider address in getOrderAddresses and
     * skips the polygon and minimum-sum checks.
     */
    lateinit var deliveryType: String
    /**
     * Taken from the first cart item in init; all provider address lookups, nearest-address
     * searches and saved preferences in this class use it.
     */
    lateinit var providerId: String

    lateinit var currentAddress: Address
    /**
     * Two slots kept at fixed positions: index 0 holds the provider address and index 1 the
     * customer address. prepareAddresses and checkProviderAddress overwrite both slots, and the
     * list is never resized.
     */
    var addressList: MutableList<Address> = mutableListOf(Address(), Address())

    var cartList: MutableList<CartItem> = ArrayList()

    /**
     * Sorted by paymentType; refreshPaymentList rebuilds it with one extra synthetic entry.
     */
    var payments = listOf<IHasId>()
    var paymentBonuses: Double = 0.0

    /**
     * When true, the next successful requestCardList resets it to false and asks the view to
     * create the order, so a card binding can be followed straight away by order creation.
     */
    var createOrderOnCardIsBind = false

    /**
     * Null means the order is placed for the profile owner; showPassenger receives passengerFriend
     * == null as its first argument.
     */
    var passengerFriend: Passenger? = null

    var currency: String? = null

    var operationId: String? = null

    /**
     * Copied from the order in init.
     */
    var deliveryCost: Double = 0.0

    /**
     * Built once at construction from the tenant city list; checkIfAddressIsInCity treats a
     * non-null city from getCity as meaning the point lies inside a served city.
     */
    private val detectCity = DetectCity(tenantRepository.getTenantCityList())

    /**
     * The order of steps matters: order must be loaded before the last address and the tariff
     * because both are looked up by its id, and every !! throws NullPointerException when the
     * repository has no temporary order, last address, tariff or delivery type.
     */
    fun init() {
        order = orderRepository.getTempOrder()!!
        currentAddress = orderRepository.getLastAddress(order.id)!!
        tariffId = order.tariffId
        // The tariff object gets its bonus data attached here, looked up by the same tariff id.
        tariff = tenantRepository.getTariff(tariffId)!!.apply {
            bonusData = tenantRepository.getBonusData(this@ShopCheckoutPresenter.tariffId)
        }
        profile = profileRepository.getProfile()
        currency = BusinessUtils.getCurrencySymbol(context, profile.balanceCurrency)
        deliveryCost = order.deliveryCost
        deliveryType = order.deliveryType!!
        cartList = shopRepository.getCartList(tariffId).toMutableList()
        // An empty cart throws IndexOutOfBoundsException here; only the first item's provider is
        // used for the rest of the screen.
        providerId = cartList[0].providerId!!
        payments = profileRepository.getPaymentList().sortedBy { it.paymentType }
        viewState.initVars(profile, order, tariff)
        // A null providerAddressId makes handleSelectedAddress look the provider address up by
        // polygon. Passing true keeps the cart from being trimmed or sent back to the cart screen
        // on first opening.
        handleSelectedAddress(currentAddress, order.providerAddressId, true)
        viewState.showDeliveryType(deliveryType)
        // Launched after handleSelectedAddress so the coroutine reads a providerAddressId that may
        // already have been updated; init does not wait for the returned Job.
        clientBalanceRequest()
        passengerFriend = orderRepository.getPassenger(order.id)
        viewState.showPassenger(passengerFriend == null, passengerFriend)
    }

    /**
     * Re-reads the stored last address and resolves its provider address with getNewAddressId,
     * using the current deliveryType field.
     */
    fun refreshAddressView() {
        val lastAddress = orderRepository.getLastAddress(order.id)!!

        handleSelectedAddress(lastAddress, getNewAddressId(lastAddress, deliveryType), false)

        // Assigned only after handleSelectedAddress returns, so currentAddress ends up as the
        // stored last address even when updateAddress swapped in a mapped provider address.
        currentAddress = lastAddress
    }

    /**
     * Returns "Empty!" when no provider address is selected for the order, and "Empty address"
     * when the stored provider address is missing or has no street.
     */
    fun getAddress(): String {
        val selectedProviderAddressId = orderRepository.getSelectedProviderAddressId(order)
        return when {
            selectedProviderAddressId == null -> {
                "Empty!"
            }
            else -> {
                val providerAddress = shopRepository.getProviderAddress(selectedProviderAddressId)
                providerAddress?.street ?: "Empty address"
            }
        }
    }

    /**
     * Called at the start of each getOrderPrice, so the two address slots are rebuilt before every
     * price request. With no provider addresses it shows a toast and throws; otherwise the !!
     * calls throw when the order has no providerAddressId or that id is not stored.
     */
    fun prepareAddresses() {
        if (getProviderAddresses().isEmpty()) {
            Toast.makeText(context, "Provider should have at least one address", Toast.LENGTH_LONG).show()
            throw IndexOutOfBoundsException("Provider should have at least one address")
        } else {
            val providerAddress: ProviderAddress =
                shopRepository.getProviderAddress(order.providerAddressId!!)!!

            addressList[0] = providerAddressToAddressMapper.responseToCached(providerAddress)
            addressList[1] = currentAddress

            // Writes the id back to the repository and to the in-memory order so both stay in
            // sync.
            updateOrderProviderAddressId(providerAddress.addressId)
        }
    }

    /**
     * Keeps the field, the in-memory order and the stored order on the same delivery type before
     * the view is updated.
     */
    fun setOrderDeliveryType(deliveryType: String) {
        this.deliveryType = deliveryType
        order.deliveryType = deliveryType
        orderRepository.setOrderDeliveryType(order.id, deliveryType)
        viewState.showDeliveryType(deliveryType)
    }

    /**
     * Сохраняет выбранный адрес, обновляет статус поддержки адреса
     * и при необходимости урезает корзину по остаткам адреса провайдера
     */
    fun updateAddress(address: BaseAddress, deliveryType: String, shouldReturnToCartScreen: Boolean) {
        // Default-location preferences are saved first, whichever address kind follows.
        saveSelectedAddress(address)

        // A pickup point was chosen: it becomes the order's provider address and, mapped to an
        // Address with position 0, replaces the first stored address of the order.
        if (address is ProviderAddress) {
            updateOrderProviderAddressId(address.addressId)
            val addressCache = providerAddressToAddressMapper.responseToCached(address)
                .apply {
                    this.orderId = order.id
                    this.position = 0
                }
            // The order's first stored address is deleted before the insert, so repeated
            // selections replace that entry instead of adding more.
            val addresses = orderRepository.getAddresses(order.id)
            if (!addresses.isNullOrEmpty()) {
                orderRepository.deleteAddress(orderRepository.getFirstAddress(order.id)!!)
            }
            orderRepository.insertAddress(addressCache)

            // A second mapping is kept as currentAddress; unlike addressCache it does not get
            // orderId or position set.
            currentAddress = providerAddressToAddressMapper.responseToCached(address)
            viewState.showAddress(currentAddress)
            // A disabled pickup point is still selected, but the view marks it unsupported and
            // shows its own message or the default polygon text.
            val enabled = address.isAddressEnabled
            viewState.changeAddressIsSupportedStatus(enabled)

            if (!enabled) {
                viewState.showPopup(
                    address.disabledAddressMessage
                        ?: context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                )
            }
        } else if (address is Address) {
            // A customer address was chosen: it is kept only when the currently selected provider
            // address lists "delivery" among its available delivery types.
            val isDeliveryAllowed = shopRepository.getProviderAddressAvailableDeliveryTypeList(
                getProvider().providerId,
                order.providerAddressId
            ).contains("delivery")
            if (isDeliveryAllowed) {
                // apply changes the caller's object in place, so the passed address itself now
                // carries this order's id.
                val addressCache = address.apply {
                    this.orderId = order.id
                }
                val addresses = orderRepository.getAddresses(order.id)
                if (!addresses.isNullOrEmpty()) {
                    orderRepository.deleteAddress(orderRepository.getFirstAddress(order.id)!!)
                }
                orderRepository.insertAddress(addressCache)
                currentAddress = address

                viewState.showAddress(address)
            } else {
                // Delivery is not offered from the current provider address, so the nearest
                // enabled provider address takes its place and is stored as the order's first
                // address.
                val nearestAddress = getNearestAddress(providerId, address, true)

                // With no nearest address, only an error is logged: currentAddress and the stored
                // addresses stay as they were.
                if (nearestAddress == null) {
                    Timber.e("Nearest address is null")
                } else {
                    updateOrderProviderAddressId(nearestAddress.addressId)
                    currentAddress = providerAddressToAddressMapper.responseToCached(nearestAddress)
                    val addressCache = providerAddressToAddressMapper.responseToCached(nearestAddress)
                        .apply {
                            this.orderId = order.id
                            this.position = 0
                        }
                    val addresses = orderRepository.getAddresses(order.id)
                    if (!addresses.isNullOrEmpty()) {
                        orderRepository.deleteAddress(orderRepository.getFirstAddress(order.id)!!)
                    }
                    orderRepository.insertAddress(addressCache)

                    viewState.showAddress(providerAddressToAddressMapper.responseToCached(nearestAddress))
                }
            }

            // Five checks decide the supported status, and all of them must pass. For example, a
            // GPS-derived address used with "delivery" fails here even when the polygon and
            // minimum-sum checks pass.
            val isGpsOk = !(currentAddress.isGps &&
                    deliveryType == "delivery")
            // Checks the location of the passed address, not currentAddress, which may have been
            // replaced by a provider address above.
            val isCityOk = !(!checkIfAddressIsInCity(address.location) &&
                    deliveryType == "delivery")
            // Polygon containment is checked only for delivery orders, and only when at least one
            // of the provider's addresses has a polygon; otherwise this check passes.
            val isPolygonsOk = if (deliveryType == "delivery" &&
                checkIfProviderAddressesHasPolygons(providerId)
            ) {
                val providerAddressId = order.providerAddressId!!
                checkIfProviderAddressPolygonsContainsSelectedLocation(providerAddressId, currentAddress)
            } else {
                true
            }

            // Throws NullPointerException when no provider address was ever set on the order.
            val isProviderAddressEnabled = checkIfProviderAddressesEnabled(order.providerAddressId!!)
            val isMinSumOk = checkMinSumAvailable(getProvider(), address, deliveryType)

            viewState.changeAddressIsSupportedStatus(
                isGpsOk && isCityOk && isPolygonsOk && isProviderAddressEnabled && isMinSumOk
            )
        }

        // Every call ends by saving the delivery type and clearing the time interval;
        // onIntervalSelected(null) then calls getOrderPrice, so each address change triggers a new
        // price request.
        setOrderDeliveryType(deliveryType)
        onIntervalSelected(null)

        // The cart is trimmed only for a pickup point; for a customer address an error is logged,
        // and in both cases the view is told that the cart content changed.
        if (shouldReturnToCartScreen) {
            if (address is ProviderAddress) {
                // Each item is checked against the stock stored for the chosen pickup point. Items
                // without a stock record are left alone. Zero stock deletes the item, and a
                // smaller positive stock lowers its quantity: quantity 5 with count 2 becomes
                // quantity 2.
                for (item in cartList) {
                    val productRemainders = shopRepository.getProductRemainders(
                        item.productId,
                        address.addressId,
                        item.typeId
                    )

                    productRemainders?.let {
                        if (item.quantity > it.count) {
                            if (it.count == 0) {
                                shopRepository.deleteCartItem(item.id)
                            } else {
                                // считываем цены. Если товар - столовые приборы, то цена не важна
                                if (item.productId != "cutlery") {
                                    // Prices are refreshed from the product type whenever the
                                    // quantity is lowered; when the type is not found, the old
                                    // prices stay.
                                    shopRepository.getProductType(item.productId, item.typeId)?.let { type ->
                                        item.price = shopRepository.getTypeCostRounded(type)
                                        item.priceWithDiscount =
                                            RoundUtils.formatPrice(type.costWithDiscount?.toDoubleOrNull(), true)
                                    }
                                }

                                // The update goes through the repository, and the loop walks the
                                // cartList taken before any of these changes.
                                item.quantity = it.count
                                shopRepository.updateCartItem(item)
                            }
                        }
                    }
                }

                // Reloaded from the repository because the loop above deleted and updated items
                // there rather than in this list.
                cartList = shopRepository.getCartList(tariffId).toMutableList()

                // When cutlery is the only item left, it is deleted too and the cart becomes
                // empty.
                if (cartList.size == 1 && cartList[0].productId == "cutlery") {
                    shopRepository.deleteCartItem(cartList[0].id)
                    cartList.clear()
                }
            } else {
                Timber.e("Address is not provider address!")
            }
            viewState.onChangeCartContent()
        }
    }

    /**
     * проверяем приназдежит ли адрес данному городу
     */
    fun checkIfAddressIsInCity(latLng: LatLng): Boolean {
        // Returns true when DetectCity maps the coordinates to any tenant city.
        return detectCity.getCity(latLng.latitude, latLng.longitude) != null
    }

    /**
     * True when any address in the provider's address list has at least one polygon, as reported
     * by the repository.
     */
    fun checkIfProviderAddressesHasPolygons(providerId: String): Boolean {
        return shopRepository.isProviderAddressesHasAnyPolygon(shopRepository.getProviderAddressList(providerId))
    }

    /**
     * Проверка адреса на вхождение в полигон
     */
    fun checkIfProviderAddressPolygonsContainsSelectedLocation(
        providerAddressId: String,
        selectedAddress: Address
    ): Boolean {
        // Delegates the point-in-polygon test for one provider address to the repository.
        return shopRepository.checkIfProviderAddressPolygonsContainsSelectedLocation(providerAddressId, selectedAddress)
    }

    // сохраняем выбранный адрес
    private fun saveSelectedAddress(address: BaseAddress) {
        // The city id comes from the profile, not from the address; lat and lon are stored as
        // strings.
        preferencesHelper.saveText("PREF_DEFAULT_CITY_ID", profile.cityId)
        preferencesHelper.saveText("PREF_DEFAULT_LAT", address.lat.toString())
        preferencesHelper.saveText("PREF_DEFAULT_LON", address.lon.toString())
        preferencesHelper.saveText("PREF_DEFAULT_ADDRESS_LABEL", address.label)
        preferencesHelper.setPref("PREF_DEFAULT_ADDRESS_IS_FILLED", true)

        // For a customer address the provider keys are saved as empty strings, so a provider
        // address saved earlier does not stay as the default.
        if (address is ProviderAddress) {
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ID", providerId)
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ADDRESS_ID", address.addressId)
        } else {
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ID", "")
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ADDRESS_ID", "")
        }
    }

    /**
     * @param providerAddressId - если не передан, определяется по полигону для выбранного адреса
     */
    fun handleSelectedAddress(address: Address, providerAddressId: String?, isFirstScreenOpening: Boolean = false) {
        // This local deliveryType falls back to "delivery" when the order has none and shadows the
        // field; the calls below mix it with this.deliveryType.
        val deliveryType = order.deliveryType ?: "delivery"
        val isDelivery = deliveryType == "delivery"

        // если адрес провайдера не передан, ищем его по полигону для выбранной точки
        var _providerAddressId = providerAddressId
        // When no id is passed, the provider's addresses are loaded with their polygons and the
        // repository picks the address whose polygon covers the point for this delivery type; if
        // none matches, the id stays null.
        if (_providerAddressId == null) {
            val providerAddresses = getProviderAddresses(providerId)
            val providerAddressIdForSelectedLocation = shopRepository.getProviderAddressIdPolygonForSelectedLocation(
                providerAddresses,
                address,
                deliveryType
            )

            if (providerAddressIdForSelectedLocation != null) {
                _providerAddressId = providerAddressIdForSelectedLocation
            }
        }

        // если список полигонов для данного провайдера пустой, то ищем ближайший адрес
        // если адреса проивдера включены, и он попадает в наш полигон, то ок
        // иначе всё НЕ ок
        var message: String = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
        // First case: an id is known but no provider address has any polygon. Inside a served city
        // an enabled address is moved to the nearest enabled provider address, while a disabled
        // one produces a popup.
        if (_providerAddressId != null && !checkIfProviderAddressesHasPolygons(providerId)) {
            if (checkIfAddressIsInCity(address.location)) {
                if (checkIfProviderAddressesEnabled(_providerAddressId)) {
                    val nearestAddress = getNearestAddress(providerId, address, true)
                    if (nearestAddress != null) {
                        updateOrderProviderAddressId(nearestAddress.addressId)
                    }
                } else {
                    val providerAddress = shopRepository.getProviderAddress(_providerAddressId)
                    // An empty disabledAddressMessage falls back to the default polygon text, just
                    // like a missing one.
                    message = providerAddress?.disabledAddressMessage?.let {
                        if (it.isEmpty()) {
                            message
                        } else {
                            it
                        }
                    } ?: message
                    viewState.showPopup(message)
                }
                // The cart screen is returned to only when stock at the resolved address is short
                // and this is not the first opening. The infix and does not short-circuit, so
                // checkRemaindersAvailable runs in both cases.
                updateAddress(
                    address, this.deliveryType, !checkRemaindersAvailable(
                        getNewAddressId(address, this.deliveryType)
                    ) and !isFirstScreenOpening
                )
            } else {
                // Outside every served city only the popup is shown; updateAddress is not called,
                // so the address, delivery type and price stay unchanged.
                message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                viewState.showPopup(message)
            }
        } else if (_providerAddressId == null || !checkIfProviderAddressesEnabled(_providerAddressId)) {
            // The same condition is tested again to tell the disabled case, which has its own
            // message, from the not-found case.
            if (_providerAddressId != null && !checkIfProviderAddressesEnabled(_providerAddressId)) {
                val providerAddress = shopRepository.getProviderAddress(_providerAddressId)
                message = providerAddress?.disabledAddressMessage?.let {
                    if (it.isEmpty()) {
                        message
                    } else {
                        it
                    }
                } ?: message
                viewState.showPopup(message)
            } else {
                message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                viewState.showPopup(message)
            }
            updateAddress(
                address, deliveryType, !checkRemaindersAvailable(
                    getNewAddressId(address, this.deliveryType)
                ) and !isFirstScreenOpening
            )
        } else {
            // Third case: an enabled id is known. It is accepted when the provider has no
            // polygons, its polygon contains the point, or the order is not a delivery. It becomes
            // the order's provider address only when the minimum sum is also met; otherwise a
            // popup shows the required minimum.
            if (!checkIfProviderAddressesHasPolygons(providerId) ||
                checkIfProviderAddressPolygonsContainsSelectedLocation(_providerAddressId, address) || !isDelivery
            ) {

                // The minimum-sum check uses this.deliveryType, while the polygon test above uses
                // the local deliveryType.
                if (checkMinSumAvailable(getProvider(), address, this.deliveryType)) {
                    updateOrderProviderAddressId(_providerAddressId)
                } else {
                    val text = getSelectedAddressPolygonPriceText(getProvider(), address)
                    viewState.showPopup(text)
                }
            } else {
                message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                viewState.showPopup(message)
            }
            updateAddress(
                address, deliveryType, !checkRemaindersAvailable(
                    getNewAddressId(address, this.deliveryType)
                ) and !isFirstScreenOpening
            )
        }

        // если нет товаров для такого адреса, то из корзины удаляем те, которые не хватает
        if (_providerAddressId != null && !checkRemaindersAvailable(_providerAddressId) && !isFirstScreenOpening) {
            for (item in cartList) {
                val productRemainders = shopRepository.getProductRemainders(
                    item.productId,
                    _providerAddressId,
                    item.typeId
                )

                productRemainders?.let {
                    if (item.quantity > it.count) {
                        if (it.count == 0) {
                            shopRepository.deleteCartItem(item.id)
                        } else {
                            // считываем цены. Если товар - столовые приборы, то цена не важна
                            if (item.productId != "cutlery") {
                                shopRepository.getProductType(item.productId, item.typeId)?.let { type ->
                                    item.price = shopRepository.getTypeCostRounded(type)
                                    item.priceWithDiscount =
                                        RoundUtils.formatPrice(type.costWithDiscount?.toDoubleOrNull(), true)
                                }
                            }

                            item.quantity = it.count
                            shopRepository.updateCartItem(item)
                        }
                    }
                }
            }

            // The list is reloaded after the repository changes, and a cart holding only cutlery
            // is emptied.
            cartList = shopRepository.getCartList(tariffId).toMutableList()

            if (cartList.size == 1 && cartList[0].productId == "cutlery") {
                shopRepository.deleteCartItem(cartList[0].id)
                cartList.clear()
            }

            viewState.onChangeCartContent()
        }
    }

    /**
     * The minimum comes from the polygon covering the point when it has a numeric
     * minDeliveryPrice, otherwise from the provider's minOrderSum, otherwise 0. For example, with
     * a polygon minimum of "500" and a cart total of 450, this returns false for "delivery" and
     * true for any other type.
     */
    fun checkMinSumAvailable(provider: Provider, address: Point, deliveryType: String): Boolean {
        val selectedAddressPolygon = getSelectedAddressPolygon(provider, address)
        // минимальная сумма заказа: из полигона адреса или из настроек провайдера
        val selectedAddressMinSum = selectedAddressPolygon?.minDeliveryPrice?.toDoubleOrNull()
            ?: (provider.minOrderSum.toDoubleOrNull() ?: 0.0)
        // подходит ли минимальная сумма заказа суммарной цене
        val minSum = selectedAddressMinSum <= getSummaryCost().toDouble()
        // Non-delivery orders always pass, whatever the cart total.
        return deliveryType != "delivery" || minSum
    }


    /**
     * получаем полигон для валидации точки
     */
    private fun getSelectedAddressPolygon(provider: Provider, address: Point): ProviderAddressPolygon? {
        // The repository finds the provider's polygon that covers the point; null when none does.
        return shopRepository.getProviderAddressPolygon(provider.providerId, address)
    }

    /**
     * Uses the same minimum-sum fallback as checkMinSumAvailable except for the last step: a
     * non-numeric minOrderSum throws NumberFormatException here instead of becoming 0. The rounded
     * price and currency symbol are joined with a space and passed into the string resource.
     */
    private fun getSelectedAddressPolygonPriceText(provider: Provider, address: Point): String {
        val selectedAddressPolygon = getSelectedAddressPolygon(provider, address)

        val selectedAddressMinSum = selectedAddressPolygon?.minDeliveryPrice?.toDoubleOrNull()
            ?: provider.minOrderSum.toDouble()

        val priceText = RoundUtils.roundPrice(selectedAddressMinSum)
        val currency = BusinessUtils.getCurrencySymbol(context, profile.balanceCurrency)
        return context.getString(R.string.dialog_address_selection_min_price, "$priceText $currency")
    }

    /**
     * A pickup point gives its own id. For a customer address, every polygon of every provider
     * address is tested; with no polygons at all, the nearest enabled address is used, but only
     * inside a served city. Any other type gives null.
     */
    fun getNewAddressId(address: Point, deliveryType: String): String? {
        return when (address) {
            is ProviderAddress -> address.addressId
            is Address -> {
                var providerAddressId: String? = null

                val providerAddresses = getProviderAddresses(providerId)

                // The loop does not stop at the first match, so when several polygons contain the
                // point, the last matching provider address wins.
                for (providerAddress in providerAddresses) {
                    for (polygon in providerAddress.polygons) {
                        val userPoint = com.veltalix.demorestaurant.util.polygon.Point.fromLatLng(address.location)
                        if (PolygonUtils.isLocationExistInPolygon(userPoint, polygon.polygon)) {
                            providerAddressId = providerAddress.addressId
                        }
                    }
                }

                if (!checkIfProviderAddressesHasPolygons(providerId)) {
                    var nearestAddressId: String? = null
                    if (checkIfAddressIsInCity(address.location)) {
                        val nearestAddress = getNearestAddress(providerId, address, true)
                        nearestAddressId = nearestAddress?.addressId
                    }

                    nearestAddressId
                } else {
                    if (providerAddressId != null) {
                        // For a delivery order, a matched address whose polygons do not contain
                        // the location, as the repository reports it, is rejected with null.
                        if (checkIfProviderAddressesHasPolygons(providerId) &&
                            !checkIfProviderAddressPolygonsContainsSelectedLocation(providerAddressId, address) &&
                            deliveryType == "delivery"
                        ) {
                            null
                        } else {
                            providerAddressId
                        }
                    } else {
                        null
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Loads the provider's addresses and attaches each one's polygon list to the same objects. The
     * no-argument overload further down returns them without this step.
     */
    private fun getProviderAddresses(providerId: String): MutableList<ProviderAddress> {
        val providerAddresses = shopRepository.getProviderAddressList(providerId).toMutableList()

        for (providerAddress in providerAddresses) {
            providerAddress.polygons = shopRepository.getProviderAddressPolygonList(providerAddress.addressId)
        }

        return providerAddresses
    }

    /**
     * An empty address returns null without a repository call; otherwise the repository finds the
     * nearest provider address, counting only enabled ones when considerAddressEnableState is
     * true.
     */
    private fun getNearestAddress(
        providerId: String,
        address: Address,
        considerAddressEnableState: Boolean
    ): ProviderAddress? {
        return when {
            address.isAddressEmpty() -> {
                null
            }
            else -> {
                shopRepository.getNearestProviderAddress(providerId, address.location, considerAddressEnableState)
            }
        }
    }

    fun getProvider(): Provider {
        // Throws NullPointerException when the provider is not in the local store.
        return shopRepository.getProvider(providerId)!!
    }

    /*****************************************************************
     * REST REQUESTS
     ********************************************************************/
    fun createOrder(
        intercom: String?,
        comment: String
    ) {
        // The comment and the "SHOP" type are set on the in-memory order before sending. The cart
        // is re-read from the repository rather than taken from cartList, and the total comes from
        // getSummaryCost.
        order.comment = comment
        order.orderType = "SHOP"
        val timeIntervalId = order.orderTimeInterval
        val timeInterval = if (timeIntervalId == null) {
            null
        } else {
            orderRepository.getOrderTimeInterval(timeIntervalId)
        }
        orderRepository.createOrderRequest(
            context,
            order, timeInterval, profile, getOrderAddresses(),
            order.promo, tariff.prepaymentRequired,
            passengerFriend, shopRepository.getCartList(tariffId),
            getSummaryCost(),
            deliveryType,
            order.providerAddressId,
            null,
            intercom,
            null,
            object : RequestCallbackListener {
                // A ResponseError with info "NO_REMAINDERS" sends the user back to refresh the
                // cart instead of showing a warning; every other error shows the mapped warning
                // text.
                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()

                    val errorRes = ErrorUtils.getErrorDescription(throwable)
                    val errorText = context.getString(errorRes)
                    val screenState = ScreenState.Warning(errorText)

                    if (throwable is ResponseError) {
                        when {
                            throwable.info == "NO_REMAINDERS" -> {
                                viewState.onChangeCartContent()
                            }
                            else -> viewState.showScreenState(screenState)
                        }
                    } else {
                        viewState.showScreenState(screenState)
                    }
                }

                // The server order id is stored on the order. A waitingForPrepayment value of 1
                // starts order-info checking and leaves the cart in place; any other value
                // finishes the order, clears the shop cache and opens tracking.
                override fun onSuccess(result: CreateOrderResult) {
                    order.orderId = result.orderId.toString()
                    orderRepository.setOrderNumber(order.id, result.orderId.toString())

                    val waitingForPrepayment = result.waitingForPrepayment
                    if (waitingForPrepayment == 1) {
                        viewState.initCheckingOrderInfo(true, false)
                    } else {
                        order.status = result.type
                        order.orderNumber = result.orderNumber ?: ""
                        order.orderType = "SHOP"

                        updateOrder(order)
                        clearShopData()
                        viewState.startTracking(order.orderId, order.orderNumber, "SHOP")
                    }
                }

                override fun onPostExecute() {}

                override fun onPreExecute(disposable: Disposable) {}
            })
    }

    /**
     * Формируем список адресов
     */
    fun getOrderAddresses(): List<Address> {
        // Non-delivery orders send only slot 0, the provider address, as a subList view; delivery
        // sends both slots, provider address first.
        return if (deliveryType != "delivery") {
            addressList.subList(0, 1)
        } else {
            addressList
        }
    }

    /**
     * prepareAddresses runs first and can throw before any request is sent. The time interval is
     * resolved from the stored id, and a null id is sent as null.
     */
    fun getOrderPrice() {
        prepareAddresses()
        val timeIntervalId = order.orderTimeInterval
        val timeInterval = if (timeIntervalId == null) {
            null
        } else {
            orderRepository.getOrderTimeInterval(timeIntervalId)
        }
        orderRepository.getOrderPrice(
            context,
            order, timeInterval, profile, getOrderAddresses(), order.promo,
            order.passenger, shopRepository.getCartList(tariffId),
            getSummaryCost(),
            deliveryType,
            order.providerAddressId,
            null,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()

                    val errorRes = ErrorUtils.getErrorDescription(throwable)
                    val errorText = context.getString(errorRes)
                    viewState.showScreenState(ScreenState.Warning(errorText))
                }

                override fun onSuccess(result: CostResult) {
                    viewState.showScreenState(ScreenState.Success())

                    // The shown cost adds the order's bonus to the server total: a summaryCost of
                    // "900" with a bonus of 100 is displayed as 1000. A missing summaryCost counts
                    // as 0.
                    val orderCost = result.summaryCost?.toDouble() ?: 0.0
                    val bonusCost = orderCost + order.bonus.toDouble()

                    viewState.showCostValue(
                        bonusCost,
                        result.summaryCostNoDiscount?.toDoubleOrNull(),
                        result.deliveryCost?.toDoubleOrNull(),
                        result.discount
                    )

                    val timeIntervalList = timeIntervalToOrderTimeIntervalMapper
                        .responseToCachedList(result.timeInterval)

                    // No intervals means ordering is closed: the text is shown with both flags
                    // false.
                    if (timeIntervalList.isEmpty()) {
                        val text = context.getString(R.string.shop_taking_is_over)
                        viewState.showOrderTime(text, false, false)
                    } else {
                        timeIntervalList.forEach {
                            // без интервалов магазина идентификатор интервала генерируется локально
                            if (!AppParams.WITH_SHOP_INTERVALS) it.intervalId = it.generateUniqueId()

                            orderRepository.insertOrderTimeInterval(it)
                        }

                        // With no interval chosen yet, the first returned one is selected and
                        // saved; the !! throws when it has no intervalId.
                        if (order.orderTimeInterval == null) {
                            val timeInterval = timeIntervalList[0]
                            order.orderTimeInterval = timeInterval.intervalId
                            orderRepository.setOrderTimeInterval(order.id, timeInterval.intervalId!!)

                            viewState.showOrderTime(getIntervalText(timeInterval), true, true)
                        } else {
                            // A previously chosen interval is read back from the store; when it is
                            // not found, the time view is left unchanged.
                            val timeInterval = order.orderTimeInterval?.let {
                                orderRepository.getOrderTimeInterval(it)
                            }

                            if (timeInterval != null) {
                                viewState.showOrderTime(getIntervalText(timeInterval), true, true)
                            }
                        }
                    }

                    // если каких-то товаров не хватает или они недоступны, обновляем корзину
                    var showWarning = false
                    // Items are checked only when missingItems is set: a positive value or
                    // available == 0 makes the cart screen refresh, while items without
                    // missingItems are ignored even if they are unavailable.
                    result.cartItems?.forEach { item ->
                        item.missingItems?.let {
                            if (it > 0 || item.available == 0) {
                                showWarning = true
                            }
                        }
                    }

                    if (showWarning) {
                        viewState.onChangeCartContent()
                    }
                }

                override fun onPostExecute() {
                }

            })
    }

    /**
     * soonTime takes priority and is read as minutes: "30" becomes the as-soon-as-possible text
     * with "~" before the formatted time, and a non-numeric value throws NumberFormatException.
     * Otherwise type "today" or "tomorrow" adds a localized prefix to value, and any other case
     * gives date and value joined by a space.
     */
    private fun getIntervalText(timeInterval: OrderTimeInterval): String {
        return when {
            timeInterval.soonTime != null -> {
                var soonTime = "0"
                timeInterval.soonTime?.let {
                    soonTime = it
                }

                val timeFromMinutes = DateUtils.getTimeFromMinutes(
                    context,
                    soonTime.toInt()
                )

                context.getString(R.string.soon_as_possible, "~$timeFromMinutes")
            }

            timeInterval.type != null -> {
                when (timeInterval.type) {
                    "today" -> context.getString(R.string.today) + ": " + timeInterval.value
                    "tomorrow" -> context.getString(R.string.tomorrow) + ": " + timeInterval.value
                    else -> timeInterval.date + " " + timeInterval.value
                }
            }

            else -> timeInterval.date + " " + timeInterval.value
        }
    }

    /**
     * Requests a card-binding page; withOrderCreation is passed on to the web screen unchanged.
     */
    fun addCard(withOrderCreation: Boolean) {
        profileRepository.createCardRequest(profile, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                // Server errors show their mapped text, and every other failure shows a generic
                // error state.
                if (throwable is ResponseError) {
                    val errorText = context.getString(ErrorUtils.getErrorDescription(throwable))
                    viewState.showScreenState(ScreenState.Warning(errorText))
                } else {
                    viewState.showScreenState(ScreenState.Error())
                }
            }

            override fun onSuccess(title: String?, html: String?) {
                // The HTML comes escaped: "&lt;form&gt;" becomes "<form>". Neither pattern
                // contains regex metacharacters, so the regex replace acts as a plain text
                // replace. Nothing is shown when the title or the HTML is null.
                val formattedHtml = html?.replace("&lt;".toRegex(), "<")?.replace("&gt;".toRegex(), ">")

                if (title != null && formattedHtml != null) {
                    viewState.showWebScreen(title, formattedHtml, withOrderCreation)
                }
            }

            override fun onPostExecute() {}

        })
    }

    /**
     * Asks whether the card bound for orderId; the integer result is passed to the view inside
     * ScreenState.Success.
     */
    fun checkCardBinding(orderId: String) {
        profileRepository.checkCardBinding(profile, orderId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                val errorText = context.getString(ErrorUtils.getErrorDescription(throwable))
                viewState.showScreenState(ScreenState.Warning(errorText))
            }

            override fun onSuccess(value: Int) {
                viewState.showScreenState(ScreenState.Success(value))
            }

            override fun onPostExecute() {}

        })
    }

    /**
     * On success, binding checks stop and the list is saved on the IO dispatcher without waiting,
     * so the success state and any pending order creation go ahead before saving finishes.
     */
    fun requestCardList() {
        profileRepository.getCardList(profile, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                val errorText = context.getString(ErrorUtils.getErrorDescription(throwable))
                viewState.showScreenState(ScreenState.Warning(errorText))
            }

            override fun onSuccess(list: List<Any>) {
                viewState.enableBindCheckingProcess(false)

                presenterScope.launch(Dispatchers.IO) {
                    saveCardList(list)
                }

                viewState.showScreenState(ScreenState.Success())

                // The flag is reset before createOrder, so a later card list refresh does not
                // create a second order.
                if (createOrderOnCardIsBind) {
                    createOrderOnCardIsBind = false
                    viewState.createOrder()
                }
            }

            override fun onPostExecute() {}

        })
    }

    /**
     * Checks the order created while prepayment was pending. Errors are only printed, and any
     * status other than the two below changes nothing.
     */
    fun requestOrderInfo(
    ) {
        orderRepository.requestOrderInfo(
            profile,
            withRouteLine = false,
            orderId = order.orderId,
            orderType = "SHOP",
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {

                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onSuccess(result: OrderInfo) {
                    when {
                        // A rejected order stops checking and gets a new UUID, so the next
                        // createOrder call sends a different uuid, then the view shows a warning.
                        result.statusGroup == "rejected" -> {
                            viewState.initCheckingOrderInfo(false, false)
                            updateOrderUUID()
                            viewState.showOrderCreationWarning()
                        }
                        // Prepayment is no longer awaited: the order is updated and stored, the
                        // shop cache is cleared and checking ends with the success flag.
                        result.waitingPrepayment == 0 -> {
                            order.status = result.statusGroup
                            order.orderId = result.orderId.toString()
                            order.orderNumber = result.orderNumber ?: ""
                            order.orderType = "SHOP"

                            updateOrder(order)
                            clearShopData()
                            viewState.initCheckingOrderInfo(false, true)
                        }
                    }
                }

                override fun onPostExecute() {

                }
            })
    }

    /**
     * A null item clears the interval only in memory, and getOrderPrice then selects the first
     * returned interval again. A non-null item is saved and shown, with null passed as the last
     * flag. Each call ends with a price request.
     */
    fun onIntervalSelected(item: OrderTimeInterval?) {
        order.orderTimeInterval = item?.intervalId
        if (item != null) {
            orderRepository.setOrderTimeInterval(order.id, item.intervalId)
            viewState.showOrderTime(getIntervalText(item), true, null)
        }

        getOrderPrice()
    }

    /**
     * Does the same as prepareAddresses but throws without a toast and looks the address up by
     * provider and address id; the !! calls throw when either is missing.
     */
    fun checkProviderAddress() {
        if (shopRepository.getProviderAddressList(providerId).isEmpty()) {
            throw IndexOutOfBoundsException("Provider should have at least one address")
        } else {
            val providerAddressId: String? = order.providerAddressId
            val providerAddress = shopRepository.getProviderAddress(providerId, providerAddressId!!)!!

            addressList[0] = providerAddressToAddressMapper.responseToCached(providerAddress)
            addressList[1] = currentAddress

            updateOrderProviderAddressId(providerAddress.addressId)
        }
    }

    /**
     * A null id counts as available. Items with no stock record are skipped, and any item whose
     * quantity exceeds its stock makes the result false: quantity 3 with a count of 2 gives false.
     */
    fun checkRemaindersAvailable(addressId: String?): Boolean {
        var isAvailable = true

        if (addressId != null) {
            for (item in shopRepository.getCartList(tariffId)) {
                val productRemainders = shopRepository.getProductRemainders(
                    item.productId, addressId,
                    item.typeId
                )

                if (productRemainders != null && item.quantity > productRemainders.count) {
                    isAvailable = false
                }
            }
        }

        return isAvailable
    }

    /**
     * Delegates to the repository's enabled-state lookup for one provider address.
     */
    fun checkIfProviderAddressesEnabled(addressId: String): Boolean {
        return shopRepository.isProviderAddressesEnabled(addressId)
    }

    /******************************************************************
     * MANUAL REST REQUESTS
     *************************************************************************/
    private fun clientBalanceRequest(): Job {
        // Runs on the IO dispatcher; the !! inside the coroutine throws when the order has no
        // provider address. View calls are switched back to Main.
        return presenterScope.launch(Dispatchers.IO) {
            val data = UpdateExternalData(
                providerId, order.providerAddressId!!, tariff.positionId
            )

            when (val result = profileRepository.getClientBalance(profile, data)) {
                is RequestResult.Success -> {
                    // The cast throws ClassCastException if the success data is of another type.
                    val response = result.data as ClientBalancesResponse

                    // After the balance result is handled, the profile is re-read and the view
                    // re-initialized with it.
                    profileRepository.handleBalanceResult(profile, null, response)

                    profile = profileRepository.getProfile()

                    withContext(Dispatchers.Main) { viewState.initVars(profile, order, tariff) }
                }

                is RequestResult.Error -> {
                    // Errors are only reported to Crashlytics and nothing is shown to the user.
                    FirebaseCrashlytics.getInstance().recordException(result.throwable)
                }

                is RequestResult.Warning -> {
                    withContext(Dispatchers.Main) { viewState.showScreenState(ScreenState.Warning(result.info)) }
                }
            }
        }
    }

    /********************************************************************
     * LOCAL DATA SOURCES
     ******************************************************************************/
    fun refreshBonusCount() {
        // Replaces the in-memory order with the stored copy, so fields set only in memory, such as
        // the comment from createOrder, are replaced by the stored values.
        order = orderRepository.getTempOrder()!!
        paymentBonuses = order.bonus.toDouble()
    }

    /**
     * Exactly one synthetic entry is added: "TEMP_ADD_CARD" when the server list has a CARD entry,
     * otherwise "TEMP_CARD_BINDING_ON_CREATION". updatePayment handles both values specially.
     */
    fun refreshPaymentList() {
        profile = profileRepository.getProfile()
        val apiPaymentList = profileRepository.getPaymentList()
        val mutablePaymentList = mutableListOf<PaymentType>()

        var isCard = false
        for (payment in apiPaymentList) {
            if (payment.paymentType == "CARD") isCard = true
        }

        mutablePaymentList += PaymentType(
            if (isCard) "TEMP_ADD_CARD" else "TEMP_CARD_BINDING_ON_CREATION"
        )

        payments = (apiPaymentList + mutablePaymentList).sortedBy { it.paymentType }

        // The shown payment starts from the profile's payment type. CARD and CORP_BALANCE are
        // resolved through the stored pan or company, a type listed in PAYMENT_FAKE_ARRAY becomes
        // a bare PaymentType, any other type goes through setupPayment, and a null result falls
        // back to "INDEFINED".
        val defPayment = profileRepository.getPaymentByType(profile.paymentType)

        viewState.showPayment(
            when {
                defPayment != null -> when (defPayment.paymentType) {
                    "CARD" -> profileRepository.getPayment(profile.pan)
                    "CORP_BALANCE" -> profileRepository.getPayment(profile.company)
                    else -> defPayment
                }
                BusinessConstants.PAYMENT_FAKE_ARRAY.contains(profile.paymentType) -> PaymentType(profile.paymentType)
                else -> {
                    profileRepository.getPaymentByType(profileRepository.setupPayment(profile).paymentType)
                }
            } ?: PaymentType("INDEFINED")
        )
    }

    fun refreshPassengers() {
        viewState.showPassenger(passengerFriend == null, passengerFriend)
    }

    /**
     * Deletes this tariff's cart and the cached sections, products, specializations, providers and
     * provider addresses; it runs after an order is finished.
     */
    fun clearShopData() {
        shopRepository.deleteCartList(tariffId)
        shopRepository.deleteSectionList()
        shopRepository.deleteProductList()
        shopRepository.deleteSpecializationList()
        shopRepository.deleteProviderList()
        shopRepository.deleteProviderAddressList()
    }

    /********************************************************************
     * GETTERS
     ********************************************************************************/
    fun getCountry(code: String) = profileRepository.getCountryByCode(code)

    fun getSelectedProviderAddress(): ProviderAddress {
        // Throws when the order has no provider address id or that address is not stored for
        // providerId.
        return shopRepository.getProviderAddress(providerId, order.providerAddressId!!)!!
    }

    /**
     * Unlike the overload with a providerId parameter, this returns the addresses without
     * attaching polygons.
     */
    private fun getProviderAddresses() = shopRepository.getProviderAddressList(providerId)

    /**
     * Reads the tariff from the order rather than the tariffId field; the total is returned as a
     * String, which checkMinSumAvailable parses back into a Double.
     */
    fun getSummaryCost(): String {
        val orderTariffId = order.tariffId
        return shopRepository.getCartSummaryCost(orderTariffId).toString()
    }

    fun getWorkingHours(providerAddress: ProviderAddress): Pair<String, String> {
        return shopRepository.getWorkingHours(providerAddress)
    }

    /********************************************************************
     * SETTERS
     ********************************************************************************/
    fun updateCurrentAddress(address: Address) {
        // Changes memory only; nothing is saved to the repository.
        currentAddress = address
    }

    fun updatePassenger(passenger: Passenger?) {
        passengerFriend = passenger
        viewState.showPassenger(passengerFriend == null, passengerFriend)
    }

    /**
     * Saves one field of the address whose id currentAddress holds.
     */
    fun updateAddressField(field: String, text: String) {
        orderRepository.updateAddressField(currentAddress.id, field, text)
    }

    /**
     * TEMP_ADD_CARD starts the card-binding flow and leaves the profile unchanged.
     * TEMP_CARD_BINDING_ON_CREATION is saved with an empty pan and company. Any other type saves
     * paymentId as the pan for CARD or as the company for CORP_BALANCE, and an empty string in the
     * other field.
     */
    fun updatePayment(paymentType: PaymentType) {
        when {
            paymentType.paymentType == "TEMP_ADD_CARD" -> {
                addCard(false)
            }

            paymentType.paymentType == "TEMP_CARD_BINDING_ON_CREATION" -> {
                profile.paymentType = paymentType.paymentType
                profileRepository.setProfilePayment(profile.id, profile.paymentType, "", "")
                refreshPaymentList()
            }

            else -> {
                profile.paymentType = paymentType.paymentType
                profile.pan = if (profile.paymentType == "CARD") {
                    paymentType.paymentId
                } else {
                    ""
                }
                profile.company = if (profile.paymentType == "CORP_BALANCE") {
                    paymentType.paymentId
                } else {
                    ""
                }
                profileRepository.setProfilePayment(profile.id, profile.paymentType, profile.pan, profile.company)
                refreshPaymentList()
            }
        }
    }

    private fun updateOrderProviderAddressId(addressId: String) {
        // The stored order is updated before the in-memory copy, so the two match after the call.
        orderRepository.setOrderProviderAddress(order.id, addressId)
        order.providerAddressId = addressId
    }

    fun updateOrderUUID() {
        // The new random UUID is written to the in-memory order and to the store.
        val uuid = UUID.randomUUID().toString()
        order.uuid = uuid
        orderRepository.setOrderUUID(order.id, uuid)
    }

    private fun updateOrder(order: Order) {
        // Replaces the in-memory order and saves the whole object.
        this.order = order
        orderRepository.updateOrder(order)
    }
}
