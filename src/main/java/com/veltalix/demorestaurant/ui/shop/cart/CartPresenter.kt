/*
 * Drives the cart screen for a Moxy view by reading the saved temporary order, profile, tariff,
 * cart items and provider from repositories, then pushing the results to CartView. init clears the
 * in-memory lists and calls refreshState, which fills the lateinit fields. init stops early when
 * the cart is empty and no provider was found. Otherwise it checks the delivery type and starts a
 * background request that stores the provider's offer products and shows them on the main thread.
 * Quantity changes pass a stock-remainder check before the database and view are updated.
 * checkMinOrderSum and checkCartPrice read tariff, provider and currentAddress, so they need
 * refreshState to have assigned them first.
 */
package com.veltalix.demorestaurant.ui.shop.cart

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.shop.ProductItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.DeliveryTypeStrToDeliveryTypeMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils

import java.util.Objects

import kotlin.Pair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

import timber.log.Timber

class CartPresenter(
    val context: Context,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    private val productItemToProductMapper: ProductItemToProductMapper,
    private val deliveryTypeMapper: DeliveryTypeStrToDeliveryTypeMapper
) : MvpPresenter<CartView>() {

    /**
     * Built once from the tenant's city list; checkIfAddressIsInCity uses it to decide whether an
     * address lies inside any city.
     */
    private val detectCity: DetectCity = DetectCity(tenantRepository.getTenantCityList())

    /**
     * Assigned by refreshState only when a temporary order exists, and provider only when the cart
     * has items, so reading one before then throws.
     */
    lateinit var order: Order
    lateinit var profile: Profile
    lateinit var provider: Provider
    lateinit var currentAddress: Address
    lateinit var tariff: Tariff
    /**
     * Only read by checkCartPrice, which shows 0.0 while it is null.
     */
    var summaryCost: Double? = null

    /**
     * Starts true so delivery is not blocked before refreshState has checked the address location.
     */
    var addressIsInCity = true

    /**
     * Clearing both lists first keeps a repeated init from appending offers twice, because
     * productOffersRequest adds to offerList without clearing it.
     */
    fun init() {
        offerList.clear()
        cartList.clear()
        refreshState()
        if (!::provider.isInitialized) return
        validateSelectedDeliveryType()
        // Runs asynchronously, so the offer list reaches the view after the calls below.
        productOffersRequest()
        // Needs refreshState to have assigned provider; without one, init returns above after
        // the empty state is shown.
        viewState.initVars(profile, tariff, order, provider, getTypeList())
        // The provider's cutlery line (created only when the provider offers it)
        createCutlery(tariff.tariffId, context.getString(R.string.cutlery))
        // The view gets the cutlery line only if the repository returns one for this tariff.
        findCutlery(tariff.tariffId)?.let { viewState.addCutleryIntoCartList(it) }
    }

    /**
     * If the order has no delivery type, or one the provider address does not offer, the order
     * falls back to the first offered type and the change is persisted through updateDeliveryType.
     */
    private fun validateSelectedDeliveryType() {
        val delivery = order.deliveryType
        val availableDeliveryList = shopRepository.getProviderAddressAvailableDeliveryTypeList(
            provider.providerId,
            order.providerAddressId
        )
        if (delivery == null || !availableDeliveryList.contains(delivery)) {
            updateDeliveryType(availableDeliveryList[0])
        }
    }

    /**
     * Compares the cart total with the minimum order sum and chooses the order panel mode, which
     * the view gets together with the city check.
     */
    fun checkMinOrderSum() {
        var minOrderSum: Double?
        val selectedDelivery = getSelectedDeliveryType()
        val polygon = shopRepository.getProviderAddressPolygon(
            provider.providerId,
            currentAddress
        )

        //We use the minimum order price of the polygon or of the provider itself if the polygon has none
        minOrderSum = polygon?.minDeliveryPrice?.toDoubleOrNull()
        // A missing polygon, a missing price or a non-numeric price such as "abc" all give null
        // here, so the provider's own minimum is used.
        if (minOrderSum == null) {
            minOrderSum = provider.minOrderSum.toDouble()
        }

        //Check if provider meets required order total
        val isSumMeetsRestrictions = minOrderSum <= getCartSummaryCost(tariff.tariffId)

        //Delivery is blocked when the order total is too small or the address is outside the city
        var orderPanelMode = ""
        // An empty cart takes precedence, and blocking applies only to DELIVERY. For example, with
        // a minimum of 500 and a total of 300, DELIVERY gives BLOCKED, while any other type stays
        // IDLE.
        if (cartList.isEmpty()) {
            orderPanelMode = "EMPTY_CART"
        } else if (selectedDelivery == DeliveryType.DELIVERY &&
            (!isSumMeetsRestrictions || !addressIsInCity)
        ) {
            orderPanelMode = "BLOCKED"
        } else {
            orderPanelMode = "IDLE"
        }

        //Inform view if such provider accepts such order total
        viewState.configDeliveryTypeAdapter(
            isSumMeetsRestrictions,
            minOrderSum ?: 0.0,
            addressIsInCity,
            getCartSummaryCost(tariff.tariffId),
            orderPanelMode
        )
    }

    //Show the cart total and the summary cost with the currency symbol
    fun checkCartPrice() {
        // The symbol comes from the profile's balance currency.
        val priceFormat = BusinessUtils.getCurrencySymbol(context, profile.balanceCurrency)
        val price = getCartSummaryCost(tariff.tariffId)
        // Both amounts are rounded before display, and a null summaryCost is shown as 0.0.
        viewState.showCartPrice(
            RoundUtils.roundPrice(price),
            RoundUtils.roundPrice(summaryCost ?: 0.0),
            priceFormat
        )
    }

    /**
     * Reloads every piece of cart state from the repositories, and init depends on it before
     * anything that reads the lateinit fields.
     */
    @SuppressWarnings("LongMethod")
    fun refreshState() {
        // Without a temporary order nothing is assigned, and any lateinit field that was never set
        // stays unset.
        orderRepository.getTempOrder()?.let {
            order = it
            profile = profileRepository.getProfile()

            val tariff = tenantRepository.getTariff(it.tariffId)
            // Throws a NullPointerException with this message when the order's tariff is missing,
            // so the !! below cannot fail.
            Objects.requireNonNull(tariff, "Order tariff is null")
            this.tariff = tariff!!

            // Replaces the list that init cleared with this tariff's stored cart items.
            cartList = shopRepository.getCartList(this.tariff.tariffId).toMutableList()
            if (cartList.isNotEmpty()) {
                // The provider is taken from the first cart item only.
                val providerId = (cartList[0] as CartItem).providerId
                val provider = shopRepository.getProvider(
                    providerId!!
                )

                this.provider = provider!!
            } else {
                viewState.showEmptyState()
            }

            // The first address stored for the order becomes the current address and is checked
            // against the city list.
            currentAddress = orderRepository.getAddresses(it.id)!![0]
            addressIsInCity = checkIfAddressIsInCity(currentAddress.location)

            // Delivery validation needs a provider, so an empty cart skips it.
            if (::provider.isInitialized) validateSelectedDeliveryType()
        }
    }

    /**
     * Reloads the profile as a side effect before reporting its authorized flag.
     */
    fun isProfileAuthorized(): Boolean {
        profile = profileRepository.getProfile()
        return profile.authorized
    }

    fun refreshProfile() {
        profile = profileRepository.getProfile()
    }

    /**
     * Filled on the IO dispatcher by productOffersRequest and cleared only by init.
     */
    var offerList = mutableListOf<IHasId>()
    var cartList = mutableListOf<IHasId>()

    private fun productOffersRequest() {
        val providerAddressId = order.providerAddressId
        // Throws IllegalArgumentException before the coroutine starts when the order has no
        // provider address.
        require(providerAddressId != null) { "Wrong address id" }
        presenterScope.launch(Dispatchers.IO) {
            val resource = shopRepository.getProductOffersRequest(
                profile,
                provider.providerId,
                providerAddressId
            )
            when (resource) {
                is RequestResult.Success -> {
                    // A null result or null items gives an empty list, and so does any list that
                    // contains an element other than ProductItem.
                    val items = resource.data.result?.items?.takeIf { list -> list.all { it is ProductItem } }
                    val itemsList = productItemToProductMapper.responseToCachedList(items ?: emptyList())
                    if (itemsList.isNotEmpty()) {
                        // Each offer is marked and stamped with the provider, its images are
                        // replaced, its cart count is kept, and it is saved with its types,
                        // properties and remainders.
                        itemsList.forEach { item ->
                            item.isProductOffer = true
                            item.providerId = provider.providerId
                            val imagesList = mutableListOf<ProductPhoto>()
                            shopRepository.deleteProductImages(item)
                            item.images.forEachIndexed { index, image ->
                                val newItem = ProductPhoto(
                                    item.productId,
                                    item.sectionId!!,
                                    image
                                )
                                // The sort follows the image order in the response, and the first
                                // image becomes the product's photo.
                                newItem.sort = index
                                imagesList.add(newItem)
                                shopRepository.upsertProductImage(item, newItem)
                            }
                            if (imagesList.isNotEmpty()) {
                                item.photo = imagesList[0].url
                            }
                            // The cart quantity is copied only for products that are already
                            // stored, and it must be set before upsertProduct saves the record.
                            if (shopRepository.getProduct(item.productId) != null) {
                                val count = shopRepository.getCartItemCount(item.productId, tariff.tariffId)
                                item.count = count
                            }
                            shopRepository.upsertProduct(item)
                            item.typesList.forEach { type ->
                                shopRepository.upsertProductType(type)
                            }
                            item.propertyList.forEach { property ->
                                shopRepository.insertProductProperty(property)
                            }
                            item.remaindersList.forEach { remainders ->
                                shopRepository.upsertProductRemainders(remainders)
                            }
                            offerList.add(item)
                        }
                    }
                    // The view receives the whole accumulated offerList, switched to the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        viewState.showProductOfferList(offerList.toList())
                    }
                }
                is RequestResult.Warning -> {
                    // A warning is only logged, and the view is not updated.
                    FirebaseCrashlytics.getInstance().log(resource.info)
                }
                is RequestResult.Error -> {
                    // Errors are printed and recorded in Crashlytics, and the view is not updated.
                    resource.throwable.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(resource.throwable)
                }
            }
        }
    }

    /**
     * The item starts at quantity 0 so that the stock check compares 0 with the remainder count.
     * For example, a remainder count of 0 gives 0 < 0, which is false, so nothing is inserted.
     */
    fun insertCartItemFromCatalog(product: Product) {
        val cartItem = CartItem().apply {
            productName = product.name
            productId = product.productId
            providerId = product.providerId
            sort = 0
            typeId = product.typeId!!
            typeName = product.typeName
            tariffId = tariff.tariffId
            sectionId = product.sectionId!!
            quantity = 0
            // A missing type cost is stored as "0.00".
            price = product.typeCost ?: "0.00"
            // A missing or non-numeric discount passes null to formatPrice.
            priceWithDiscount = RoundUtils.formatPrice(product.typeCostDiscount?.toDoubleOrNull(), true)
            additiveIds = ""
            additiveCost = "0.00"
        }
        if (isRemaindersAvailable(cartItem, isPositiveShift = true)) {
            cartItem.quantity++
            val type = ProductType(
                cartItem.typeId,
                cartItem.typeName ?: "",
                cartItem.price,
                cartItem.priceWithDiscount,
                product.typeDescription ?: "")
            // The product id is set after construction, and the type is stored before the cart
            // item that refers to it.
            type.productId = product.productId
            shopRepository.upsertProductType(type)
            shopRepository.insertCartItem(cartItem)
            updateAfterOfferAdded()
        }
    }

    /**
     * Refreshes the product list and shows offerList again, which is already in memory, without a
     * new request.
     */
    fun updateAfterOfferAdded() {
        viewState.updateProductList()
        viewState.showProductOfferList(offerList.toList())
    }

    /**
     * Pairs each delivery type offered at the provider address with whether its string form equals
     * the order's current delivery type, so the view can mark the selected one.
     */
    fun getTypeList(): List<Pair<Boolean, DeliveryType>> {
        val typeList = mutableListOf<Pair<Boolean, DeliveryType>>()
        val availableDeliveryList = shopRepository.getProviderAddressAvailableDeliveryTypeList(
            provider.providerId,
            order.providerAddressId
        )
        deliveryTypeMapper.responseToCachedList(availableDeliveryList).forEach {
            typeList.add(Pair(BusinessUtils.getDeliveryTypeString(it) == order.deliveryType, it))
        }
        return typeList
    }

    /**
     * The address counts as in a city when detectCity finds any city for its coordinates.
     */
    fun checkIfAddressIsInCity(latLng: LatLng) =
        detectCity.getCity(latLng.latitude, latLng.longitude) != null

    /**
     * Needs order.deliveryType to be non-null, which validateSelectedDeliveryType ensures whenever
     * a provider exists.
     */
    private fun getSelectedDeliveryType(): DeliveryType {
        val deliveryType = order.deliveryType
        return deliveryTypeMapper.responseToCached(deliveryType!!)
    }

    //CHECK IF WE HAVE ENOUGH GOODS IN STORE
    fun isRemaindersAvailable(cartItem: CartItem, isPositiveShift: Boolean): Boolean {
        // Only increments are checked, so decrements are always allowed. A missing address id or a
        // missing remainder record counts as available.
        return if (isPositiveShift) {
            val providerAddressId = order.providerAddressId
            if (providerAddressId == null) {
                Timber.e("Provider address id is null")
                return true
            }
            val remainder =
                shopRepository.getProductRemainders(cartItem.productId, providerAddressId, cartItem.typeId)
            // The check uses strict less-than. For example, with a count of 3, quantity 2 passes
            // and can become 3, but quantity 3 fails.
            remainder?.run { return cartItem.quantity < this.count } ?: run { return true }
        } else {
            true
        }
    }

    fun isProductInStock(product: Product): Boolean {
        // Without a provider address the product is reported as out of stock.
        val providerAddressId = order.providerAddressId ?: return false
        return shopRepository.isProductOnStock(product.productId, providerAddressId)
    }

    //PROMO
    fun setOrderPromo(promo: String) {
        // Persists the promo, then mirrors it on the in-memory order.
        orderRepository.setOrderPromo(order.id, promo)
        order.promo = promo
    }



    /*
     *CART MANAGEMENT
     */

    //Shifts the quantity by one up or down and saves it in DB and view
    //when there are enough goods in store
    fun updateQuantity(cartItem: CartItem, isPositiveShift: Boolean): Boolean {
        val positiveShift = if (isPositiveShift) 1 else -1
        if (isRemaindersAvailable(cartItem, isPositiveShift)) {
            // Cutlery has no product type, so its price is not refreshed.
            if (cartItem.productId != "cutlery") {
                val productType = getProductType(cartItem.productId, cartItem.typeId)
                productType?.let {
                    // The price is re-read from the current product type before saving, so the
                    // stored price follows the catalog.
                    cartItem.price = shopRepository.getTypeCostRounded(productType)
                    cartItem.priceWithDiscount =
                        RoundUtils.formatPrice(productType.costWithDiscount?.toDoubleOrNull(), true)
                }
            }
            // A negative shift is applied as is. This code has no zero floor on the quantity.
            cartItem.quantity += positiveShift
            shopRepository.updateCartItem(cartItem)
            viewState.showUpdatedCartItem(cartItem)
        }
        // Returns a second check made after the shift. For example, with a count of 3 and quantity
        // 2, an increment takes the quantity to 3, and the second check (3 < 3) returns false.
        return isRemaindersAvailable(cartItem, isPositiveShift)
    }

    /**
     * Takes the stored string form, and the public overload converts a DeliveryType to this form.
     */
    private fun updateDeliveryType(type: String) {
        orderRepository.setOrderDeliveryType(order.id, type)
        order.deliveryType = type
    }

    fun setProductCount(product: Product, count: Int) {
        // Runs on IO and skips products without a provider, with no view update either way.
        presenterScope.launch(Dispatchers.IO) {
            val providerId = product.providerId
            if (providerId == null) {
                Timber.e("Cannot set product count, provider is null")
                return@launch
            }
            shopRepository.setProductCount(product.productId, providerId, count)
        }
    }

    fun updateDeliveryType(type: DeliveryType) {
        updateDeliveryType(BusinessUtils.getDeliveryTypeString(type))
    }

    /**
     * Persists the cost, shows it, then stores it on the in-memory order.
     */
    fun updateDeliveryCost(cost: Double) {
        orderRepository.setOrderDeliveryCost(order.id, cost)
        viewState.showDeliveryCost(cost)
        order.deliveryCost = cost
    }

    /**
     * Deletes only the stored rows. cartList and the view are left as they are.
     */
    fun clearCartList() {
        shopRepository.deleteCartList(tariff.tariffId)
    }

    fun getCartList(tariffId: String): List<CartItem> {
        return shopRepository.getCartList(tariffId)
    }

    /**
     * Returns the repository's Int result for the deletion by item id.
     */
    fun deleteCartItem(cartItem: CartItem): Int {
        return shopRepository.deleteCartItem(cartItem.id)
    }

    /**
     * The cutlery line is the cart item whose product id is "cutlery".
     */
    fun findCutlery(tariffId: String): CartItem? {
        return shopRepository.getCartItem("cutlery", tariffId)
    }

    fun getCartItem(productId: String, tariffId: String): CartItem? {
        return shopRepository.getCartItem(productId, tariffId)
    }

    fun getProduct(productId: String): Product? {
        return shopRepository.getProduct(productId)
    }

    //CART LIST MANAGEMENT
    fun getProductTypeName(productId: String, typeIdArr: String): String {
        // Joins the type names with ", ", and a missing type still takes its slot. For two ids
        // where only the second type is missing, the result is the first name followed by ", ".
        var typeStr: String
        var i = 0
        var productType: ProductType?
        val l: List<String> = CollectionHelper.convertStringToList(typeIdArr)
        typeStr = ""
        while (i < l.size) { //for each type id of the product
            val typeId: String = l[i]
            productType = getProductType(productId, typeId)
            val name = productType?.name ?: ""
            typeStr += name + (if (i < l.size - 1) ", " else "")
            i++
        }
        return typeStr
    }

    fun getProductType(productId: String, typeId: String): ProductType? {
        return shopRepository.getProductType(productId, typeId)
    }

    /**
     * Resolves the additive ids stored on the cart item, skipping ids with no stored additive. A
     * repeated id yields the additive more than once.
     */
    private fun getCheckedAdditive(
        productId: String,
        tariffId: String,
        sectionId: String
    ): MutableList<Additive> {
        val aList = mutableListOf<Additive>()

        val cartItem = getCartItem(productId, tariffId)
        cartItem?.run {
            val additiveList = CollectionHelper.convertStringToList(this.additiveIds)
            if (additiveList.isNotEmpty()) {
                for (i in additiveList.indices) {
                    val additiveId = additiveList[i]
                    val additive = shopRepository.getProductAdditive(productId, sectionId, additiveId)
                    additive ?: continue
                    aList.add(additive)
                }
            }
        }
        return aList
    }

    /**
     * Adds up the chosen additive costs, treating a non-numeric cost as 0.0, so a repeated id is
     * counted twice.
     */
    fun getCheckedAdditiveCost(productId: String, tariffId: String, sectionId: String): Double {
        var cost = 0.0
        getCheckedAdditive(productId, tariffId, sectionId).forEach { additive ->
            cost += additive.cost.toDoubleOrNull() ?: 0.0
        }
        return cost
    }

    /**
     * Names are deduplicated by additive id. The !! relies on the list being non-empty only when
     * the cart item existed.
     */
    fun getCheckedAdditiveNames(productId: String, tariffId: String, sectionId: String): List<String> {
        val list = mutableListOf<String>()
        val filteredList = mutableListOf<String>()
        getCheckedAdditive(productId, tariffId, sectionId).forEach { additive ->
            val cartItem = getCartItem(productId, tariffId)
            val aList = CollectionHelper.convertStringToList(cartItem!!.additiveIds)
            if (aList.contains(additive.additiveId) && !filteredList.contains(additive.additiveId)) {
                list.add(additive.name)
                filteredList.add(additive.additiveId)
            }
        }
        return list
    }

    private fun getCartSummaryCost(tId: String) = shopRepository.getCartSummaryCost(tId)

    // CUTLERY
    fun createCutlery(tariffId: String, name: String): Boolean {
        // Creates the cutlery line only when none exists for the tariff, so repeated init calls do
        // not duplicate it.
        shopRepository.getCartItem("cutlery", tariffId) ?: run {
            shopRepository.createCutlery(tariffId, name)
        }
        // Always returns true, whether or not the line was created.
        return true
    }
}
