/*
 * Drives the shop screens for the temporary order held by the order repository. init must run
 * first because it fills the lateinit order, profile, tariff, tariffId and currentAddress that
 * every later call reads. Provider requests cache providers, their addresses and polygons through
 * the shop repository, then pick the catalog start destination. getOrderPrice sends the cart to
 * the server and merges the priced items back into the cart, updating prices, deleting unavailable
 * lines, inserting server-added lines and recording remainders before showing totals. The order
 * setters write each change both to the repository and to the in-memory order, so the two stay in
 * step.
 */
package com.veltalix.demorestaurant.ui.shop

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CartItemPromoInfo
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.order.CostResult
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils
import io.reactivex.disposables.Disposable
import moxy.MvpPresenter
import timber.log.Timber

class ShopRootPresenter(
    val context: Context,
    internal val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    internal val providerItemToProviderMapper: ProviderItemToProviderMapper,
    private val providerAddressToAddressMapper: ProviderAddressToAddressMapper,
    internal val providerAddressItemToProviderAddress: ProviderAddressItemToProviderAddress
) :
    MvpPresenter<ShopRootView>() {
    /**
     * Resolves to the tariff name only when the provider id is "0" and no default title was given;
     * otherwise it uses the default title, or a single space when that is empty. For example,
     * provider "5" with an empty default title gives " ". The tariff must already be set.
     */
    val titleText get() = if (tariff.providerId == "0" && defaultTitle.isEmpty()) tariff.tariffName else if (defaultTitle.isNotEmpty()) defaultTitle else " "

    lateinit var tariff: Tariff

    /**
     * Built once from the tenant's city list at construction; checkIfAddressIsInCity asks it to
     * match coordinates to a city.
     */
    private val detectCity = DetectCity(tenantRepository.getTenantCityList())
    /**
     * init fills this with all of the order's addresses; getOrderPrice replaces it with the
     * provider address, plus the customer address for delivery.
     */
    private var addressList = mutableListOf<Address>()
    private var defaultTitle = ""
    /**
     * The first address of the order, set in init; used for the nearest-provider lookup and the
     * city check.
     */
    private lateinit var currentAddress: Address
    /**
     * Read from the repository on each access, so it reflects the latest cart writes; tariffId
     * must already be initialized.
     */
    val cartList get() = shopRepository.getCartList(tariffId)
    lateinit var tariffId: String
    /**
     * Copies of the order's delivery cost and type, kept in sync by updateDeliveryCost and
     * updateDeliveryType.
     */
    var deliveryCost: Double = 0.0
    var deliveryType: String? = null
    var buttonState = "IDLE"

    lateinit var order: Order
    lateinit var profile: Profile

    /**
     * Loads the temp order, profile, addresses and tariff, then opens the first screen or fetches
     * the provider. It throws if the temp order or its address list is null, if the list is empty,
     * or if the tariff id is unknown. The tariff must be set before setToolbarText, because
     * titleText reads it.
     */
    fun init(providerId: String?, defaultTitle: String, openFromProviderScreen: Boolean) {
        order = orderRepository.getTempOrder()!!
        profile = profileRepository.getProfile()

        this.defaultTitle = defaultTitle

        addressList = orderRepository.getAddresses(order.id)!!.toMutableList()
        currentAddress = addressList[0]
        deliveryCost = order.deliveryCost
        deliveryType = order.deliveryType

        tariff = tenantRepository.getTariff(order.tariffId) ?: throw IllegalArgumentException("Unknown tariff")

        tariffId = tariff.tariffId

        viewState.setToolbarText(titleText)

        // Provider "0", or an opening from the provider screen, skips the network request; any
        // other id, including null, goes to requestProviderList, which shows an error for null.
        if ((providerId == "0") or openFromProviderScreen)
            viewState.prepareFirstScreen()
        else
            requestProviderList(providerId)
    }

    /**
     * Fetches the provider and caches it with its addresses. With shouldConfigScreen false,
     * loading and success make no screen-state or navigation changes, but an error still shows a
     * warning.
     */
    fun requestProviderList(providerId: String?, shouldConfigScreen: Boolean = true) {
        if (providerId == null) {
            val errorMessage = context.getString(R.string.error_provider_loading)
            viewState.showScreenState(ScreenState.Error(errorMessage))

            Timber.e("Wrong provider id")
            return
        }

        shopRepository.getProviderList(
            profileRepository.getProfile(),
            "1",
            providerId,
            null,
            tariffId,
            object : RequestCallbackListener {
                override fun onPreExecute(preExecutedDisposable: Disposable) {
                    if (shouldConfigScreen) viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(error: Throwable) {
                    error.printStackTrace()

                    val errorMsg = context.getString(ErrorUtils.getErrorDescription(error))
                    // Shown whatever shouldConfigScreen is.
                    viewState.showScreenState(ScreenState.Warning(errorMsg))
                }

                override fun onSuccess(list: List<Any>, meta: BaseMeta?) {
                    // The list is only accepted when every element is a provider item
                    val providerList =
                        providerItemToProviderMapper.responseToCachedList(list.takeIf { items ->
                            items.all { it is ProviderItem }
                        } as List<ProviderItem>)

                    // With no mapped providers, nothing is cached and the success navigation is
                    // skipped.
                    if (providerList.isEmpty()) return

                    // Each mapped provider is paired with the raw item at the same index to read
                    // its addresses, so the mapper must keep the order and size of the list.
                    providerList.forEachIndexed { index, provider ->
                        providerAddressItemToProviderAddress.providerId = provider.providerId
                        val addressList =
                            providerAddressItemToProviderAddress.responseToCachedList(
                                (list[index] as ProviderItem).address.filterNotNull()
                            )

                        // Each address is tagged with its provider and upserted; polygons with
                        // empty polygon data are not stored.
                        addressList.forEach {
                            it.providerId = provider.providerId
                            shopRepository.upsertProviderAddress(it)
                            it.polygons.forEach { polygon ->
                                if (polygon.polygon.isNotEmpty())
                                    shopRepository.upsertProviderAddressPolygon(polygon)
                            }
                        }

                        // The provider row is written after all of its addresses and polygons.
                        shopRepository.upsertProvider(provider)
                    }

                    if (shouldConfigScreen) {
                        // Only the first provider decides the start screen: catalogType "items"
                        // goes to the catalog, any other value to the sections.
                        val catalogType =
                            if (providerList[0].catalogType == "items") R.id.nav_catalog else R.id.nav_sections

                        // The screen is marked successful before the start destination is set and
                        // the first screen is prepared.
                        viewState.showScreenState(ScreenState.Success())
                        viewState.showStartDestination(catalogType)
                        viewState.prepareFirstScreen()
                    }
                }

                override fun onPostExecute() {
                }
            })
    }

    fun updateProfile() {
        profile = profileRepository.getProfile()
    }

    /**
     * True when the tenant city list has a city for these coordinates.
     */
    fun checkIfAddressIsInCity(latLng: LatLng): Boolean {
        return detectCity.getCity(latLng.latitude, latLng.longitude) != null
    }

    fun isProviderExist(providerId: String?): Boolean {
        if (providerId == null) {
            return false
        }
        return getProvider(providerId) != null
    }

    /**
     * Re-reads the temp order and copies any non-null provider address id and delivery type into
     * the repository and the in-memory order. It returns "delivery" when the order still has no
     * type.
     */
    fun checkDeliveryType(): String {
        orderRepository.getTempOrder()?.let { tempOrder ->
            tempOrder.providerAddressId?.let { updateOrderProviderAddressId(it) }
            tempOrder.deliveryType?.let { updateDeliveryType(it) }
        }

        return order.deliveryType ?: "delivery"
    }

    fun setOrderPromo(promo: String) {
        orderRepository.setOrderPromo(order.id, promo)
        order.promo = promo
    }

    /**
     * Writes to the repository first, then mirrors the value on the in-memory order.
     */
    fun updateOrderProviderAddressId(addressId: String?) {
        orderRepository.setOrderProviderAddress(order.id, addressId)
        order.providerAddressId = addressId
    }

    /**
     * Keeps the field, the in-memory order and the stored order in step.
     */
    fun updateDeliveryType(type: String) {
        deliveryType = type
        order.deliveryType = type

        orderRepository.setOrderDeliveryType(order.id, type)
    }

    /**
     * Same three-way sync as updateDeliveryType; getOrderPrice calls this with the server's
     * delivery cost.
     */
    fun updateDeliveryCost(cost: Double) {
        deliveryCost = cost
        order.deliveryCost = cost

        orderRepository.setOrderDeliveryCost(order.id, cost)
    }

    fun getProvider(providerId: String) = shopRepository.getProvider(providerId)

    fun getSummaryCost(tariffId: String): Double {
        return shopRepository.getCartSummaryCost(tariffId)
    }

    fun deleteCart(tariffId: String) {
        shopRepository.deleteCartList(tariffId)
    }

    /**
     * With no chosen provider address, this falls back to the one nearest to currentAddress. The
     * non-null assertions throw when currentAddress is empty, when no nearest address is found, or
     * when the stored id has no cached address.
     */
    fun getProviderAddress(providerId: String): ProviderAddress {
        val providerAddressId = order.providerAddressId

        return when {
            providerAddressId.isNullOrEmpty() -> getNearestAddress(providerId, currentAddress)!!
            else -> shopRepository.getProviderAddress(providerAddressId)!!
        }
    }

    /**
     * Prices the cart on the server and reconciles the local cart with the reply. The cart for
     * tariffId must be non-empty, because the provider comes from its first item. When that
     * provider has no cached addresses, only an error is logged and no request is sent.
     */
    fun getOrderPrice(context: Context, tariffId: String, isCartFragment: Boolean) {
        val currentCart = shopRepository.getCartList(tariffId)
        val providerId = currentCart[0].providerId!!

        if (shopRepository.getProviderAddressList(providerId).isNotEmpty()) {
            val selectedProviderAddressId =
                orderRepository.getSelectedProviderAddressId(order)!!
            // Stores the selected provider address on the in-memory order before it is looked up
            // and sent.
            order.providerAddressId = selectedProviderAddressId

            val addressCached =
                shopRepository.getProviderAddress(order.providerAddressId!!)!!
            val deliveryType =
                order.deliveryType ?: CollectionHelper.convertStringToList(addressCached.deliveryType)[0]

            // The request gets the provider address first and, only for delivery, the customer's
            // current address second.
            addressList = mutableListOf()
            addressList.add(providerAddressToAddressMapper.responseToCached(addressCached))
            if (deliveryType == "delivery") addressList.add(currentAddress)

            // Bonus is reset to "0" in both the repository and the order before every price
            // request.
            orderRepository.setOrderBonus(order.id, "0")
            order.bonus = "0"
            orderRepository.getOrderPrice(context,
                order,
                null,
                profile,
                addressList,
                order.promo,
                Passenger("", ""),
                shopRepository.getCartList(tariffId),
                getSummaryCost(order.tariffId).toString(),
                deliveryType,
                order.providerAddressId,
                null,
                object : RequestCallbackListener {
                    override fun onPreExecute(preExecutedDisposable: Disposable) {
                    }

                    override fun onSuccess(result: CostResult) {
                        // Only the cart screen checks the city: a current address outside every
                        // tenant city shows "BLOCKED".
                        if (isCartFragment) {
                            if (!checkIfAddressIsInCity(currentAddress.location)) {
                                viewState.showState("BLOCKED")
                            } else {
                                viewState.showState("IDLE")
                            }
                        } else {
                            viewState.showState("IDLE")
                        }

                        // Removes the promo-free items before the merge; any that the server still
                        // returns do not match the cart and are inserted again as new lines below.
                        shopRepository.deletePromoFreeCartItems()

                        result.cartItems?.let { cartItems ->
                            val currCart = shopRepository.getCartList(tariffId)
                            val providedCard = arrayListOf<CartItem>()
                            val missingProvidedItemsList = arrayListOf<Triple<Boolean, String, String>>()

                            cartItems.forEach { item ->
                                var isAdded = false

                                val typeIdList = item.typeId?: listOf()
                                // Joined so it can be compared with the cart's stored typeId; a
                                // match needs both the product id and the joined type id to be
                                // equal.
                                val typeIdString = CollectionHelper.convertListToString(typeIdList, false)

                                var typeNameList = item.typeName?: listOf()
                                val typeNameString = CollectionHelper.convertListToString(typeNameList, true)

                                currCart.forEach { givenItem ->
                                    if (givenItem.productId == item.productId &&
                                        givenItem.typeId == typeIdString
                                    ) {
                                        val itemQuantity = item.quantity ?: 0
                                        givenItem.quantity = itemQuantity
                                        givenItem.images = item.images ?: listOf()
                                        // The server prices the whole line (additives included); the cart keeps
                                        // the unit price without additives, as the +/- and the rows read it.
                                        givenItem.price = RoundUtils.formatPrice(item.price?.div(itemQuantity)?.minus(givenItem.additiveCost.toDouble()))
                                        // Same per-unit rule with the discounted line price. For
                                        // example, a line price of 300 with a discounted price of
                                        // 240, quantity 2 and additiveCost 20 give 130 and 100.
                                        givenItem.priceWithDiscount =
                                            RoundUtils.formatPrice(item.priceWithDiscount?.div(itemQuantity)?.minus(givenItem.additiveCost.toDouble()), true)

                                        // Promo info is saved against the existing cart item id
                                        // only when both the promo id and the code id are present.
                                        if (item.promoInfo?.id != null && item.promoInfo.codeId != null) {
                                            val cartItemPromoInfo = CartItemPromoInfo(
                                                givenItem.id,
                                                item.promoInfo.id.toString(),
                                                item.promoInfo.codeId.toString()
                                            )

                                            shopRepository.upsertCartPromoInfo(cartItemPromoInfo)
                                        }

                                        isAdded = true

                                        // A missing availability counts as available. An
                                        // unavailable item is deleted and left out of the shown
                                        // list, but isAdded is still true, so it is not
                                        // reinserted.
                                        val isActive = item.available ?: 1
                                        if (isActive == 0) {
                                            shopRepository.deleteCartItem(givenItem.id)
                                        } else {
                                            shopRepository.updateCartItem(givenItem)
                                            providedCard.add(givenItem)
                                        }

                                        // Without a missing count, the rest of this match is
                                        // skipped and the loop moves on to the next cart item.
                                        val missingItemsCount = item.missingItems ?: return@forEach

                                        val missingCount = missingItemsCount.toInt()
                                        val providerAddressId = order.providerAddressId
                                        // Remainders are written only when a provider address is
                                        // known and items are missing. The stored count is the
                                        // server's new quantity; for example, quantity 3 with 2
                                        // missing stores 3.
                                        if (providerAddressId != null && missingCount > 0) {
                                            val remainders = shopRepository.getProductRemainders(
                                                item.productId,
                                                providerAddressId,
                                                givenItem.typeId
                                            )

                                            remainders.let {
                                                if (it != null) {
                                                    shopRepository.updateProductRemaindersCount(it.id, givenItem.quantity.toString())
                                                } else {
                                                    shopRepository.insertProductRemainders(ProductRemainders(
                                                        item.productId,
                                                        providerAddressId,
                                                        givenItem.typeId,
                                                        givenItem.quantity
                                                    ))
                                                }
                                            }
                                        }

                                        // Entries hold availability (true only when the server
                                        // sent exactly 1), the product name or "", and the missing
                                        // count as text. They are added even without a provider
                                        // address.
                                        if (missingCount > 0) {
                                            missingProvidedItemsList.add(
                                                Triple(item.available == 1, givenItem.productName?: "", missingCount.toString())
                                            )
                                        }

                                    }
                                }
                                // A server item with no matching cart line becomes a new line. Its
                                // quantity defaults to 1, and no additive cost is subtracted: a
                                // price of 200 for 2 gives 100 per unit.
                                if (!isAdded) {
                                    val itemQuantity = item.quantity ?: 1

                                    // Items added by the server are sorted to the end of the cart
                                    val cartItem = CartItem().apply {
                                        quantity = itemQuantity
                                        price = RoundUtils.formatPrice(item.price?.div(itemQuantity))
                                        priceWithDiscount =
                                            RoundUtils.formatPrice(item.priceWithDiscount?.div(itemQuantity), true)
                                        productName = item.name
                                        this.typeId = typeIdString
                                        // Section "0" and selectedByUser false mark the line as
                                        // added by the server rather than by the user.
                                        this.sectionId = "0"
                                        this.typeName = typeNameString
                                        productId = item.productId
                                        this.tariffId = tariffId
                                        selectedByUser = false
                                        images = item.images ?: listOf()
                                        this.providerId =
                                            providerId
                                        sort =
                                            Int.MAX_VALUE - 1
                                    }

                                    // The returned id links the promo info to the new line.
                                    val insertedId = shopRepository.insertCartItem(cartItem)

                                    if (item.promoInfo?.id != null && item.promoInfo.codeId != null) {
                                        val cartItemPromoInfo =
                                            CartItemPromoInfo(
                                                insertedId,
                                                item.promoInfo.id.toString(),
                                                item.promoInfo.codeId.toString()
                                            )

                                        shopRepository.upsertCartPromoInfo(cartItemPromoInfo)
                                    }

                                    providedCard.add(cartItem)
                                }
                            }

                            // Shadows the field. An absent or unparsable value becomes 0.0.
                            val deliveryCost =
                                result.deliveryCost?.toDoubleOrNull() ?: 0.0

                            // A non-delivery order stores 0.0, but the view still receives the
                            // parsed cost. For example, "150" with pickup stores 0.0 and shows
                            // 150.
                            updateDeliveryCost(
                                if (deliveryType == "delivery") deliveryCost else 0.0
                            )

                            // Unparsable totals become 0.0; the no-discount total stays null
                            // instead.
                            val summaryCost = result.summaryCost?.toDoubleOrNull() ?: 0.0
                            val summaryWithDiscount =
                                result.summaryCostNoDiscount?.toDoubleOrNull()
                            // A discount of exactly "0", or none, is sent as "" so no discount is shown.
                            val discount = result.discount.takeIf { it != "0" }
                            val commentOrder = result.commentOrder

                            // The view gets a copy of the merged list, not the working list.
                            viewState.showReceivedCartItems(
                                providedCard.toMutableList(),
                                summaryCost,
                                summaryWithDiscount,
                                deliveryCost,
                                deliveryType,
                                discount ?: "",
                                commentOrder ?: "",
                                missingProvidedItemsList
                            )
                        }
                    }

                    // Any error blocks the button state, but a warning is shown only for a
                    // ResponseError.
                    override fun onError(error: Throwable) {
                        error.printStackTrace()

                        viewState.showState("BLOCKED")

                        if (error is ResponseError) {
                            val errorMsg = context.getString(ErrorUtils.getErrorDescription(error))
                            viewState.showScreenState(ScreenState.Warning(errorMsg))
                        }
                    }

                    override fun onPostExecute() {
                    }
                })
            // Set after the request call returns.
            viewState.showState("LOADING")
        } else
            Timber.e("Error while order request")
    }

    /**
     * An empty address gives null instead of querying the nearest provider address.
     */
    private fun getNearestAddress(providerId: String, address: Address): ProviderAddress? {
        return when {
            address.isAddressEmpty().not() -> shopRepository.getNearestProviderAddress(
                providerId,
                address.location
            )
            else -> null
        }
    }

    /**
     * Cancels a pending price request through the order repository.
     */
    fun clearRequest() {
        orderRepository.cancelOrderPriceRequest()
    }

    /**
     * Wipes every cached shop table, including all carts, but only when the cart for the current
     * tariff is empty.
     */
    fun clearShopData() {
        if (shopRepository.getCartList(tariffId).isEmpty()) {
            shopRepository.deleteCartList()
            shopRepository.deleteSectionList()
            shopRepository.deleteProductList()
            shopRepository.deleteProductTypeList()
            shopRepository.deleteProductAdditiveList()
            shopRepository.deleteSpecializationList()
        }
    }
}
