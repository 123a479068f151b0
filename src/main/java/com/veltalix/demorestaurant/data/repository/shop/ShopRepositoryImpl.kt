/*
 * Keeps the shop's local catalogue, cart and provider data in a ShopDao store and fetches shop
 * data from ClientApi. Most methods pass straight through to the DAO. The read methods for
 * providers, products, addresses and cart items attach related rows to the objects they return:
 * addresses with their polygons, product types, photos and promo info. Most upserts look a row up
 * by its key and then insert or update it, and the product and section upserts skip the write when
 * the stored object equals the new one. Cart totals, stock checks, nearest-address and polygon
 * lookups are worked out here from DAO data. Network calls come in two styles: Rx methods that
 * report through a RequestCallbackListener and keep their subscription in the inherited
 * compositeDisposable, and suspend methods that return a RequestResult from safeApiCall.
 */
package com.veltalix.demorestaurant.data.repository.shop

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CartItemPromoInfo
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.model.shop.filter.ProductProperty
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.filter.PropertyType
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.response.shop.GetProductOffersResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProvidersResponse
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationResponse
import com.veltalix.demorestaurant.data.repository.BaseRepositoryImpl
import com.veltalix.demorestaurant.data.storage.dao.ShopDao
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.DistanceGPS
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.polygon.PolygonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.Date
import java.util.TreeMap

import kotlinx.coroutines.Dispatchers

import timber.log.Timber

/**
 * Holds no state of its own beyond the injected Context, ClientApi and ShopDao; the Context is
 * used for a string resource and for building request headers. Local methods run their DAO calls
 * on the caller's thread, and only the network methods choose their own schedulers or dispatcher.
 */
class ShopRepositoryImpl(
    private val context: Context,
    private val clientApi: ClientApi,
    private val shopDao: ShopDao
) : BaseRepositoryImpl(), ShopRepository {

    /**
     * upsert ----------------------------------------------------------------------
     */
    override fun upsertSpecialization(specialization: Specialization) {
        // The lookup by specializationId decides the write: no stored row means insert, and any
        // stored row is overwritten by an update with the given object.
        when (shopDao.getSpecialization(specialization.specializationId)) {
            null -> shopDao.insertSpecialization(specialization)
            else -> shopDao.updateSpecialization(specialization)
        }
    }

    /**
     * insert ----------------------------------------------------------------------
     */
    override fun insertSpecialization(specialization: Specialization) {
        shopDao.insertSpecialization(specialization)
    }

    /**
     * update ----------------------------------------------------------------------
     */
    override fun updateSpecialization(specialization: Specialization) {
        shopDao.updateSpecialization(specialization)
    }

    override fun getSpecialization(specializationId: String): Specialization? {
        return shopDao.getSpecialization(specializationId)
    }

    override fun getSpecializationList(): List<Specialization> {
        return shopDao.getSpecializationList()
    }

    override fun deleteSpecialization(specializationId: String) {
        shopDao.deleteSpecialization(specializationId)
    }

    override fun deleteSpecializationList() {
        shopDao.deleteSpecializationList()
    }

    override fun getProvider(providerId: String): Provider? {
        // A missing row gives null; otherwise the address field is filled through
        // getProviderAddressList, so the provider comes back with its addresses and their polygons
        // already loaded.
        val provider = shopDao.getProvider(providerId)
        provider?.address = getProviderAddressList(providerId)
        return provider
    }

    /**
     * get ----------------------------------------------------------------------
     */
    override fun getProviderList(): List<Provider> {
        // Each provider costs one address query plus one polygon query per address. The list
        // returned is the DAO's list, with its elements changed in place.
        val providerList = shopDao.getProviderList()
        providerList.forEach { provider ->
            provider.address = getProviderAddressList(provider.providerId)
        }
        return providerList
    }

    /**
     * upsert ----------------------------------------------------------------------
     */
    override fun upsertProvider(provider: Provider) {
        // Same lookup-then-write pattern as upsertSpecialization, keyed on providerId.
        when (shopDao.getProvider(provider.providerId)) {
            null -> shopDao.insertProvider(provider)
            else -> shopDao.updateProvider(provider)
        }
    }

    override fun insertProvider(provider: Provider) {
        shopDao.insertProvider(provider)
    }

    override fun updateProvider(provider: Provider) {
        shopDao.updateProvider(provider)
    }

    override fun deleteProvider(providerId: String) {
        shopDao.deleteProvider(providerId)
    }

    override fun deleteProviderList() {
        shopDao.deleteProviderList()
    }

    override suspend fun upsertCartItem(cartItem: CartItem) {
        // The lookup key is productId, tariffId and typeId together, so the same product under
        // another tariff or type list becomes its own row. tariffId must be non-null, or the !!
        // throws a NullPointerException before any DAO call.
        when (
            shopDao.getCartItem(
                productId = cartItem.productId,
                tariffId = cartItem.tariffId!!,
                typeId = cartItem.typeId
            )
        ) {
            null -> shopDao.insertCartItem(cartItem)
            else -> shopDao.updateCartItem(cartItem)

        }
    }

    override fun insertCartItem(cartItem: CartItem): Long {
        return shopDao.insertCartItem(cartItem)
    }

    override fun updateCartItem(cartItem: CartItem) {
        shopDao.updateCartItem(cartItem)
    }

    /**
     * Adds a cutlery line to a tariff's cart only when three things hold: the cart for tariffId
     * has at least one item, the provider of the first item has cutlery set to "1", and
     * shopDao.findCutlery finds no existing cutlery row. In every other case it writes nothing and
     * returns null. The first item's providerId and its stored provider are both asserted
     * non-null, so a cart item without a provider, or a provider missing from the DAO, throws.
     */
    override fun createCutlery(tariffId: String, name: String): CartItem? {
        val cartList = getCartList(tariffId)
        if (cartList.isNotEmpty()) {
            val providerId = cartList[0].providerId!!
            val provider = getProvider(providerId)!!

            // The flag is compared as the text "1"; any other value, null included, skips cutlery.
            if (provider.cutlery == "1") {
                val cutlery = shopDao.findCutlery()
                if (cutlery == null) {
                    // Uses the fixed id "cutlery" for both product and section. getCartSummaryCost
                    // checks this id to price the line from its own price instead of from product
                    // types. The display name comes from the string resource, while the Product
                    // row below takes the name argument.
                    val cartItem = CartItem(
                        productId = "cutlery",
                        sectionId = "cutlery",
                        typeId = "0",
                        productName = context.getString(R.string.cutlery),
                        typeName = null,
                        additiveArray = "",
                        quantity = 1,
                        price = provider.cutleryCost,
                        providerId = provider.providerId,
                        tariffId = tariffId
                    )
                    // Int.MAX_VALUE is the largest sort value possible, so no other item can have
                    // a higher one.
                    cartItem.sort = Int.MAX_VALUE
                    shopDao.insertCartItem(cartItem)

                    // A matching Product row with the same "cutlery" ids is stored as well, priced
                    // at the provider's cutlery cost, so product lookups by that id find it.
                    val product = Product()
                    product.productId = cartItem.productId
                    product.providerId = provider.providerId
                    product.sectionId = cartItem.sectionId
                    product.name = name
                    product.price = provider.cutleryCost
                    shopDao.insertProduct(product)

                    return cartItem
                }
            }
        }
        return null
    }

    /**
     * Sums the line totals of the given items. Additive cost is added to the unit price before
     * multiplying by quantity, and an empty list gives 0.0. For items other than cutlery, every
     * type id parsed from typeId is looked up and each stored type adds its own line, so an item
     * naming two types is charged for both. A type id with no stored ProductType adds nothing.
     */
    override fun getCartSummaryCost(cartList: List<CartItem>): Double {
        var sum = 0.0

        cartList.forEach { cartItem ->
            if (cartItem.productId == "cutlery") {
                // The cutlery unit price is priceWithDiscount, or price when that is null, or 0.0
                // when both are null.
                val costWithDiscount = (cartItem.priceWithDiscount ?: cartItem.price)?.toDouble() ?: 0.0
                // Example: price 50 with no discount, additiveCost 0 and quantity 2 gives (50 + 0)
                // * 2 = 100.
                sum += (costWithDiscount + cartItem.additiveCost.toDouble()) * cartItem.quantity
            } else {
                CollectionHelper.convertStringToList(cartItem.typeId).forEach { typeId ->
                    getProductType(productId = cartItem.productId, typeId = typeId)?.let { type ->
                        val cost = (type.costWithDiscount ?: type.cost)?.toDouble() ?: 0.0
                        sum += (cost + cartItem.additiveCost.toDouble()) * cartItem.quantity
                    }
                }
            }
        }
        return sum
    }

    override fun getCartSummaryCost(tariffId: String): Double {
        // Reads the cart through getCartList, so promo info is loaded for each item as well,
        // though the total does not use it.
        return getCartSummaryCost(getCartList(tariffId))
    }

    /**
     * get ----------------------------------------------------------------------
     */
    override fun getCartItem(productId: String, tariffId: String): CartItem? {
        return shopDao.getCartItem(productId = productId, tariffId = tariffId)
    }

    override fun getCartItem(productId: String, tariffId: String, typeId: String?): CartItem? {
        return if (typeId == null) {
            // A null typeId falls back to the lookup by product and tariff alone.
            shopDao.getCartItem(productId, tariffId)
        } else {
            shopDao.getCartItem(productId = productId, tariffId = tariffId, typeId = typeId)
        }
    }

    /**
     * Adds up quantity over every cart row for this product in this tariff, so rows that differ
     * only by type are counted together. With no rows the count is 0.
     */
    override fun getCartItemCount(productId: String, tariffId: String): Int {
        var count = 0

        shopDao.getCartList(productId, tariffId).forEach { cartItem ->
            count += cartItem.quantity
        }

        return count
    }

    override fun getProduct(productId: String): Product? {
        val product = shopDao.getProduct(productId)
        if (product != null) {
            // getProductTypeList gives an empty list rather than null when no types are stored, so
            // typesList is never set to null here.
            product.typesList = getProductTypeList(product.productId)
        }
        return product
    }

    override fun getProduct(productId: String, categoryId: String): Product? {
        // A categoryId of "0" is routed to the single-key lookup, which also loads the product's
        // types. Any other categoryId uses the DAO's two-key lookup and returns the product
        // without filling typesList.
        return when (categoryId == "0") {
            true -> getProduct(productId)
            false -> shopDao.getProduct(productId, categoryId)
        }
    }

    override fun getCartList(tariffId: String): List<CartItem> {
        val cartList = shopDao.getCartList(tariffId)
        // Each cart item gets its promoInfo from a separate DAO query keyed by the item's id, so
        // the number of queries grows with the number of items.
        cartList.forEach { cartItem ->
            cartItem.promoInfo = shopDao.getCartPromoInfo(cartItem.id)
        }
        return cartList
    }

    /**
     * delete ----------------------------------------------------------------------------------
     */
    override fun deleteCartList(tariffId: String) {
        shopDao.deleteTariffCartList(tariffId)
    }

    override fun deletePromoFreeCartItems() {
        shopDao.deletePromoFreeCartItems()
    }

    override fun deleteCartItem(id: Long): Int {
        return shopDao.deleteCartItem(id)
    }

    override fun deleteCartList() {
        shopDao.deleteCartList()
    }

    /**
     * upsert -------------------------------------------------------------------------
     */
    override fun upsertCartPromoInfo(promoInfo: CartItemPromoInfo) {
        // Looked up by promoInfoId: no match inserts, and any match is overwritten by an update.
        when (shopDao.getCartPromoInfo(promoInfo.promoInfoId)) {
            null -> shopDao.insertCartPromoInfo(promoInfo)
            else -> shopDao.updateCartPromoInfo(promoInfo)

        }
    }

    /**
     * insert ----------------------------------------------------------------------------------
     */
    override fun insertCartPromoInfo(promoInfo: CartItemPromoInfo) {
        shopDao.insertCartPromoInfo(promoInfo)
    }

    /**
     * update ----------------------------------------------------------------------------------
     */
    override fun updateCartPromoInfo(promoInfo: CartItemPromoInfo) {
        shopDao.updateCartPromoInfo(promoInfo)
    }

    override fun getCartPromoInfo(cartItem: CartItem): CartItemPromoInfo? {
        // Keyed by the cart item's id, the same key getCartList uses to attach promo info.
        return shopDao.getCartPromoInfo(cartItem.id)
    }

    override fun deleteCartPromoInfo(id: Long) {
        shopDao.deleteCartPromoInfo(id)
    }

    override fun deleteCartPromoInfoList() {
        shopDao.deleteCartPromoInfoList()
    }

    /**
     * upsert -----------------------------------------------------------------------------
     */
    override fun upsertProductRemainders(productRemainders: ProductRemainders): Long {
        // The key is productId, addressId and typeId. The result depends on the branch taken: the
        // insert branch returns what insertProductRemainders returns, and the update branch
        // returns the update's Int result widened to Long.
        when (shopDao.getProductRemainders(
            productRemainders.productId,
            productRemainders.addressId,
            productRemainders.typeId
        )) {
            null -> return shopDao.insertProductRemainders(productRemainders)
            else -> return shopDao.updateProductRemainders(productRemainders).toLong()
        }
    }

    /**
     * insert ----------------------------------------------------------------------------------
     */
    override fun insertProductRemainders(productRemainders: ProductRemainders): Long {
        return shopDao.insertProductRemainders(productRemainders)
    }

    /**
     * update ----------------------------------------------------------------------------------
     */
    override fun updateProductRemainders(productRemainders: ProductRemainders) {
        shopDao.updateProductRemainders(productRemainders)
    }

    /**
     * Treats a product as available unless stock data says otherwise. Returns true as soon as any
     * type has a remainder row with a count above 0. Otherwise it returns true only when no type
     * had a remainder row at all. Example: type A with no row and type B with count 0 give
     * emptyStockCount 1, so false. Type A with no row and type B with count 3 return true at B. A
     * product with no types returns true.
     */
    override fun isProductOnStock(product: Product, addressId: String): Boolean {
        var emptyStockCount = 0

        getProductTypeList(product.productId).forEach { type ->
            val thisRemainder = getProductRemainders(
                productId = product.productId,
                addressId = addressId,
                typeId = type.typeId
            )

            if (thisRemainder != null) {
                if (thisRemainder.count > 0) {
                    // forEach is inline, so this return leaves the whole method from inside the
                    // lambda and the remaining types are not read.
                    return true
                } else {
                    emptyStockCount++
                }
            }
        }

        return emptyStockCount == 0
    }

    /**
     * Same rule as the overload above, taking the product id directly. An empty type list is
     * logged as a warning and then counts as in stock, since emptyStockCount stays 0.
     */
    override fun isProductOnStock(productId: String, addressId: String): Boolean {
        var emptyStockCount = 0

        val typeList = getProductTypeList(productId)
        if (typeList.isEmpty()) {
            Timber.w("Type list of product $productId is empty")
        }

        typeList.forEach { type ->
            val thisRemainder = getProductRemainders(
                productId = productId,
                addressId = addressId,
                typeId = type.typeId
            )

            if (thisRemainder != null) {
                if (thisRemainder.count > 0) {
                    return true
                } else {
                    emptyStockCount++
                }
            }
        }

        return emptyStockCount == 0
    }

    /**
     * Per-type check. With no remainder row for this product, type and address, the type counts as
     * available. A row with count 0 or below makes it unavailable, and a positive count makes it
     * available.
     */
    override fun isProductOnStock(productId: String, typeId: String, addressId: String): Boolean {
        val thisRemainder = getProductRemainders(
            productId = productId,
            addressId = addressId,
            typeId = typeId
        )

        if (thisRemainder == null) {
            return true
        } else {
            if (thisRemainder.count <= 0) {
                return false
            }
        }

        return true
    }

    /**
     * update -----------------------------------------------------------------------------------
     */
    override fun updateProductRemaindersCount(remaindersId: Long, count: String): Int {
        return shopDao.updateProductRemaindersCount(remaindersId, count)
    }

    /**
     * get --------------------------------------------------------------------------------------
     */
    override fun getProductRemainders(productId: String, addressId: String): ProductRemainders? {
        return shopDao.getProductRemainders(productId, addressId)
    }

    /**
     * get --------------------------------------------------------------------------------------
     */
    override fun getProductRemainders(
        productId: String, addressId: String, typeId: String
    ): ProductRemainders? {
        return shopDao.getProductRemainders(productId, addressId, typeId)
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deleteProductRemainders(id: Long) {
        shopDao.deleteProductRemainders(id)
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deleteProductRemaindersList() {
        shopDao.deleteProductRemaindersList()
    }

    /**
     * upsert ----------------------------------------------------------------------------------
     */
    override fun upsertProductType(productType: ProductType): Long {
        // Keyed on typeId alone. Like upsertProductRemainders, it returns the insert result on one
        // branch and the update's Int result as Long on the other.
        return when (shopDao.getProductType(productType.typeId)) {
            null -> shopDao.insertProductType(productType)
            else -> shopDao.updateProductType(productType).toLong()
        }
    }

    /**
     * insert ----------------------------------------------------------------------------------
     */
    override fun insertProductType(productType: ProductType): Long {
        return shopDao.insertProductType(productType)
    }

    /**
     * update ----------------------------------------------------------------------------------
     */
    override fun updateProductType(productType: ProductType) {
        shopDao.updateProductType(productType)
    }

    override fun getProductCount(productId: String): Int {
        var count = 0

        // Unlike getCartItemCount, this sums quantity across every tariff, because the DAO lookup
        // takes only productId. A null result from the DAO gives 0.
        shopDao.getCartItem(productId)?.forEach { cartItem ->
            count += cartItem.quantity
        }

        return count
    }

    override fun getProductType(typeId: String): ProductType? {
        return shopDao.getProductType(typeId)
    }

    override fun getTypeCost(type: ProductType): Double {
        val res = type.costWithDiscount ?: type.cost
        return res.toDouble()
    }

    override fun getTypeCostRounded(type: ProductType): String {
        // RoundUtils.run puts RoundUtils' round extension in scope, and it is called on the cost
        // with 2 as its argument.
        return RoundUtils.run { getTypeCost(type).round(2) }
    }

    override fun getProductTypeList(productId: String): List<ProductType> {
        return shopDao.getProductTypeList(productId) ?: listOf()
    }

    override fun getProductType(productId: String, typeId: String): ProductType? {
        return shopDao.getProductType(productId, typeId)
    }

    /**
     * delete ----------------------------------------------------------------------------------
     */
    override fun deleteProductType(id: Long) {
        shopDao.deleteProductType(id)
    }

    /**
     * delete ----------------------------------------------------------------------------------
     */
    override fun deleteProductTypeList() {
        shopDao.deleteProductTypeList()
    }

    override fun upsertProductAdditive(additive: Additive) {
        // Existence is checked with all four keys, so an additive with the same additiveId under
        // another type or section is stored as a separate row.
        if (!isProductAdditiveExist(additive)) insertProductAdditive(additive)
        else updateProductAdditive(additive)


    }

    override fun isProductAdditiveExist(additive: Additive): Boolean {
        // productId, sectionId and typeId must be non-null; otherwise the !! assertions throw
        // before the DAO is queried.
        return shopDao.getProductAdditive(
                additive.productId!!,
                additive.sectionId!!,
                additive.additiveId,
                additive.typeId!!
            ) != null
    }

    /**
     * insert ----------------------------------------------------------------------------------
     */
    override fun insertProductAdditive(additive: Additive) {
        shopDao.insertProductAdditive(additive)
    }

    /**
     * update ----------------------------------------------------------------------------------
     */
    override fun updateProductAdditive(additive: Additive) {
        shopDao.updateProductAdditive(additive)
    }

    override fun getProductAdditives(productId: String): List<Additive> {
        // A null DAO result becomes an empty list.
        return shopDao.getProductAdditives(productId) ?: listOf()
    }

    override fun getProductAdditives(productId: String, sectionId: String): List<Additive> {
        return shopDao.getProductAdditives(productId, sectionId)
    }

    override fun getProductAdditives(
        productId: String, sectionId: String, typeId: String
    ): List<Additive> {
        return shopDao.getProductAdditives(productId, sectionId, typeId) ?: listOf()
    }

    override fun getProductAdditive(
        productId: String, sectionId: String, additiveId: String
    ): Additive? {
        return shopDao.getProductAdditive(productId, sectionId, additiveId)
    }

    override fun getProductAdditive(
        productId: String, sectionId: String, additiveId: String, typeId: String
    ): Additive? {
        return shopDao.getProductAdditive(productId, sectionId, additiveId, typeId)
    }

    /**
     * Picks the provider address closest to location, and a null location gives null. Disabled
     * addresses are skipped only when considerAddressEnableState is true, and if none is enabled
     * the result is null. Latitude or longitude text that is null or not a number is read as 0.0,
     * so such an address is measured as if it stood at the point 0,0.
     */
    override fun getNearestProviderAddress(
        providerId: String, location: LatLng?, considerAddressEnableState: Boolean
    ): ProviderAddress? {
        if (location == null) {
            return null
        }

        var result: ProviderAddress? = null

        val addressList = getProviderAddressList(providerId)

        if (addressList.isNotEmpty()) {
            // The first address that passes the enabled check is the starting result; with
            // considerAddressEnableState set and no enabled address, the result is null.
            result = addressList.firstOrNull { !considerAddressEnableState || it.isAddressEnabled }
            // The scan starts at index 1. Index 0 is either the starting result already, or under
            // the enabled check a disabled address that would be skipped anyway.
            for (i in 1 until addressList.size) {
                val thisAddress = addressList[i]

                if (considerAddressEnableState) {
                    if (!thisAddress.isAddressEnabled) {
                        continue
                    }
                }

                // Strict less-than keeps the earlier address on a tie. Example: with the result
                // 2.0 away and a candidate 1.5 away, in whatever unit DistanceGPS returns, the
                // candidate becomes the result. result!! holds here because a candidate that
                // passed the enabled check means firstOrNull found a start.
                if (DistanceGPS.getDistance(
                        thisAddress.lat?.toDoubleOrNull() ?: 0.0,
                        thisAddress.lon?.toDoubleOrNull() ?: 0.0,
                        location.latitude,
                        location.longitude
                    ) < DistanceGPS.getDistance(
                        result!!.lat?.toDoubleOrNull() ?: 0.0,
                        result.lon?.toDoubleOrNull() ?: 0.0,
                        location.latitude,
                        location.longitude
                    )
                ) {
                    result = thisAddress
                }
            }
        }

        return result
    }

    override fun getProviderAddressPolygon(
        providerId: String,
        selectedAddress: Point
    ): ProviderAddressPolygon? {
        // Tests the selected location against every polygon of every address of the provider, in
        // list order, and returns the first polygon that contains it, or null when none does.
        val providerAddressList = getProviderAddressList(providerId)

        // The polygon utility has its own Point type, whose simple name clashes with the imported
        // model Point, so it is written with its full package.
        val location = com.veltalix.demorestaurant.util.polygon.Point.fromLatLng(selectedAddress.location)
        providerAddressList.forEach { address ->
            address.polygons.forEach { polygon ->
                if (PolygonUtils.isLocationExistInPolygon(location, polygon.polygon)) {
                    return polygon
                }
            }
        }

        return null
    }

    override fun isProviderAddressesHasAnyPolygon(addressList: List<ProviderAddress>): Boolean {
        // An empty address list gives false.
        return addressList.any { it.polygons.isNotEmpty() }
    }

    override fun isProviderAddressesEnabled(addressId: String): Boolean {
        // An unknown addressId gives false rather than null.
        return getProviderAddress(addressId)?.isAddressEnabled ?: false
    }

    override fun getProviderAddressIdPolygonForSelectedLocation(
        addressList: List<ProviderAddress>,
        targetAddress: Point,
        deliveryType: String?
    ): String? {
        // Returns the id of an address that allows deliveryType and has a polygon containing the
        // target, or null when none matches. The break leaves only the polygon loop of the current
        // address, so the scan carries on through later addresses and the last match wins.
        // Example: if addresses A and B both allow the type and both contain the point, the result
        // is B's id.
        var result: String? = null

        addressList.forEach { address ->
            if (CollectionHelper.convertStringToList(address.deliveryType).contains(deliveryType)) {
                for (polygon in address.polygons) {
                    val thisLocation = com.veltalix.demorestaurant.util.polygon.Point.fromLatLng(targetAddress.location)
                    if (PolygonUtils.isLocationExistInPolygon(thisLocation, polygon.polygon)) {
                        Timber.i("Set address by polygon: '${address.label}'")
                        result = address.addressId
                        break
                    }
                }
            } else {
                Timber.i("${address.label} is not allow $deliveryType")
            }
        }

        return result
    }

    override fun checkIfProviderAddressPolygonsContainsSelectedLocation(
        providerAddressId: String, selectedAddress: Address
    ): Boolean {
        var isOk = false

        val polygonList = getProviderAddressPolygonList(providerAddressId)
        polygonList.forEach { polygon ->
            val location = com.veltalix.demorestaurant.util.polygon.Point.fromLatLng(selectedAddress.location)
            if (PolygonUtils.isLocationExistInPolygon(location, polygon.polygon)) {
                isOk = true
                // The labelled return only ends the current lambda call, so later polygons are
                // still tested. Nothing sets isOk back to false, so the result is true if any
                // polygon contains the location, and false for an address with no polygons.
                return@forEach
            }
        }

        return isOk
    }

    override fun getProviderAddress(addressId: String): ProviderAddress? {
        return shopDao.getProviderAddress(addressId)
    }

    override suspend fun getProviderAddressAsync(addressId: String): ProviderAddress? {
        return shopDao.getProviderAddressAsync(addressId)
    }

    override fun getProviderAddress(providerId: String, addressId: String): ProviderAddress? {
        return shopDao.getProviderAddress(providerId, addressId)
    }

    /**
     * delete ---------------------------------------------------------------------------------
     */
    override fun deleteProductAdditive(id: Long) {
        shopDao.deleteProductAdditive(id)
    }

    /**
     * delete ---------------------------------------------------------------------------------
     */
    override fun deleteProductAdditiveList() {
        shopDao.deleteProductAdditiveList()
    }

    override fun getProviderAddressList(providerId: String): List<ProviderAddress> {
        // Reads the provider's addresses and then one polygon list per address, replacing each
        // address's polygons field; a null DAO result becomes an empty list at both levels.
        // getProvider, getProviderList and the polygon and nearest-address lookups all read
        // addresses through here.
        val result = shopDao.getProviderAddressList(providerId) ?: listOf()
        result.forEach { address ->
            address.polygons = shopDao.getProviderAddressPolygonList(address.addressId) ?: listOf()
        }
        return result
    }

    override fun getProviderAddressAvailableDeliveryTypeList(
        providerId: String, addressId: String?
    ): List<String> {
        // A null addressId is reported through ErrorUtils and gives an empty list.
        if (addressId == null) {
            ErrorUtils.reportException(message = "Cant check delivery type list. Address id is null")
            return emptyList()
        }

        val providerAddressList = getProviderAddressList(providerId)
        val result = ArrayList<String>()
        // The delivery types of every address row whose id matches are merged. distinct then drops
        // repeats and keeps first-seen order. Example: parsed lists [a, b] and [b, c] give [a, b,
        // c].
        providerAddressList.forEach { providerAddress ->
            if (providerAddress.addressId == addressId) {
                result.addAll(CollectionHelper.convertStringToList(providerAddress.deliveryType))
            }
        }

        return result.distinct()
    }

    /**
     * The period is split at its first "-" into start and end text. A period with no "-" gives the
     * whole period for both.
     */
    override fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
        // Example: "10:00-22:00" gives ("10:00", "22:00"). With more than one dash only the first
        // one splits, so "9-12-18" gives ("9", "12-18").
        val from = address.period.substringBefore("-")
        val to = address.period.substringAfter("-")

        return Pair(from, to)
    }

    override fun upsertProviderAddress(address: ProviderAddress) {
        // Keyed on addressId; any stored row is overwritten with the given address.
        when (shopDao.getProviderAddress(address.addressId)) {
            null -> shopDao.insertProviderAddress(address)
            else -> shopDao.updateProviderAddress(address)
        }
    }

    override fun insertProviderAddress(address: ProviderAddress) {
        shopDao.insertProviderAddress(address)
    }

    override fun updateProviderAddress(address: ProviderAddress) {
        shopDao.updateProviderAddress(address)
    }

    override fun deleteProviderAddress(addressId: String) {
        shopDao.deleteProviderAddress(addressId)
    }

    override fun deleteProviderAddressList() {
        shopDao.deleteProviderAddressList()
    }

    /**
     * upsert -----------------------------------------------------------------------------------
     */
    override fun upsertProviderAddressPolygon(polygon: ProviderAddressPolygon) {
        // Matched on polygonId together with addressId, so a polygonId stored only under another
        // address counts as absent here and is inserted.
        when (shopDao.getProviderAddressPolygon(polygon.polygonId, polygon.addressId)) {
            null -> shopDao.insertProviderAddressPolygon(polygon)
            else -> shopDao.updateProviderAddressPolygon(polygon)
        }
    }

    /**
     * insert -----------------------------------------------------------------------------------
     */
    override fun insertProviderAddressPolygon(polygon: ProviderAddressPolygon) {
        shopDao.insertProviderAddressPolygon(polygon)
    }

    /**
     * update -----------------------------------------------------------------------------------
     */
    override fun updateProviderAddressPolygon(polygon: ProviderAddressPolygon) {
        shopDao.updateProviderAddressPolygon(polygon)
    }

    /**
     * get --------------------------------------------------------------------------------------
     */
    override fun getProviderAddressPolygon(addressId: String): ProviderAddressPolygon? {
        return shopDao.getProviderAddressPolygon(addressId)
    }

    /**
     * get --------------------------------------------------------------------------------------
     */
    override fun getProviderAddressPolygonList(addressId: String): List<ProviderAddressPolygon> {
        return shopDao.getProviderAddressPolygonList(addressId) ?: listOf()
    }

    /**
     * delete --------------------------------------------------------------------------------------
     */
    override fun deleteProviderAddressPolygon(polygonId: String) {
        shopDao.deleteProviderAddressPolygon(polygonId)
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deleteProviderAddressPolygonList() {
        shopDao.deleteProviderAddressPolygonList()
    }

    override fun getProductList(providerId: String): List<Product> {
        return shopDao.getProductList(providerId)
    }

    /**
     * Each product's photo is set to the first stored image; a product with no images, or with a
     * null sectionId, keeps the photo it has.
     */
    override fun getProductList(sectionId: String, providerId: String): List<Product> {
        val productList = shopDao.getProductList(sectionId, providerId)
        productList.forEach { product ->
            getProductImages(product).firstOrNull()?.let { product.photo = it.url }
        }
        return productList
    }

    override fun upsertProduct(product: Product) {
        // sectionId must be non-null. A sectionId of "0" makes getProduct look the product up by
        // id alone and load its types. A stored product that equals the new one, by Product's
        // equals, is left untouched and only logged; otherwise it is overwritten.
        val currentProduct = getProduct(product.productId, product.sectionId!!)

        if (currentProduct == null) {
            insertProduct(product)
        } else {
            if (currentProduct != product) {
                updateProduct(product)
            } else {
                Timber.i("upsert product not needed")
            }
        }
    }

    override fun insertProduct(product: Product) {
        shopDao.insertProduct(product)
    }

    override fun updateProduct(product: Product) {
        shopDao.updateProduct(product)
    }

    override suspend fun setProductCount(productId: String, providerId: String, count: Int) {
        shopDao.setProductCount(productId, providerId, count)
    }

    override fun deleteProduct(productId: String) {
        shopDao.deleteProduct(productId)
    }

    override fun deleteProduct(id: Long) {
        shopDao.deleteProduct(id)
    }

    override fun deleteProductList() {
        shopDao.deleteProductList()
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override suspend fun getProductOffersRequest(
        profile: Profile, providerId: String?, addressId: String?
    ): RequestResult<GetProductOffersResponse> {
        // Device clock in milliseconds since the epoch, as text. The same string goes into the
        // header parameters and into the call, so both carry one value.
        val currentTime = Date().time.toString()

        // A TreeMap keeps its keys sorted, so getHeaders receives the parameters in key order
        // whatever order they are put in. Null values, such as a missing addressId, stay in the
        // map.
        val requestParams = TreeMap<String, String?>()
        requestParams["address_id"] = addressId
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["provider_id"] = providerId

        // getHeaders runs inside the block handed to safeApiCall together with Dispatchers.IO, so
        // building the headers is part of the wrapped call.
        return safeApiCall(Dispatchers.IO) {
            val headers = getHeaders(context, profile, requestParams)
            clientApi.getProductOffers(
                headers, addressId, profile.cityId, currentTime, providerId
            )
        }
    }

    /**
     * insert -----------------------------------------------------------------------------------
     */
    override fun insertProperty(property: Property) {
        shopDao.insertProperty(property)
    }

    /**
     * update -----------------------------------------------------------------------------------
     */
    override fun updateProperty(property: Property) {
        shopDao.updateProperty(property)
    }

    override fun getPropertyList(): List<Property> {
        return shopDao.getPropertyList() ?: listOf()
    }

    override fun getPropertyList(propertyId: String): List<Property> {
        return shopDao.getPropertyList(propertyId) ?: listOf()
    }

    override fun getProperty(propertyId: String): Property? {
        return shopDao.getProperty(propertyId)
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deletePropertyList() {
        shopDao.deletePropertyList()
    }

    /**
     * insert -----------------------------------------------------------------------------------
     */
    override fun insertProductProperty(property: ProductProperty) {
        shopDao.insertProductProperty(property)
    }

    /**
     * update -----------------------------------------------------------------------------------
     */
    override fun updateProductProperty(property: ProductProperty) {
        shopDao.updateProductProperty(property)
    }

    override fun getProductPropertyList(): List<ProductProperty> {
        return shopDao.getProductPropertyList() ?: listOf()
    }

    override fun getProductPropertyList(propertyId: String, propertyTypeId: String): List<ProductProperty> {
        return shopDao.getProductProperty(propertyId, propertyTypeId) ?: listOf()
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deleteProductPropertyList() {
        shopDao.deleteProductPropertyList()
    }

    /**
     * insert -----------------------------------------------------------------------------------
     */
    override fun insertPropertyType(propertyType: PropertyType) {
        shopDao.insertProductPropertyType(propertyType)
    }

    /**
     * update -----------------------------------------------------------------------------------
     */
    override fun updateProductPropertyType(propertyType: PropertyType) {
        shopDao.updateProductPropertyType(propertyType)
    }

    override fun insertAll(propertyType: List<PropertyType>) {
        shopDao.insertAll(propertyType)
    }

    override fun getProductPropertyTypeList(): List<PropertyType> {
        return shopDao.getProductPropertyTypeList() ?: listOf()
    }

    override fun getProductPropertyTypeListWithProperty(propertyId: String): List<PropertyType> {
        return shopDao.getProductPropertyTypeListWithProperty(propertyId) ?: emptyList()
    }

    override fun getProductPropertyType(typeId: String): PropertyType? {
        return shopDao.getProductPropertyType(typeId)
    }

    /**
     * delete -----------------------------------------------------------------------------------
     */
    override fun deleteProductPropertyTypeList() {
        shopDao.deleteProductPropertyTypeList()
    }

    /**
     * upsert ---------------------------------------------------------------------------------------
     */
    override fun upsertProductImage(product: Product, productPhoto: ProductPhoto) {
        // Inserts the photo with no lookup first, unlike most upserts here.
        shopDao.insertProductPhoto(productPhoto)
    }

    override fun getProductImages(product: Product): List<ProductPhoto> {
        // A null sectionId returns an empty list before the DAO is called, through the return
        // inside the elvis. A null DAO result also becomes an empty list.
        return shopDao.getProductPhotos(product.productId, product.sectionId ?: return emptyList()) ?: listOf()
    }

    override fun deleteProductImage(product: Product, imageId: Long) {
        // A product with no sectionId is left as is and nothing is deleted.
        product.sectionId?.let {
            shopDao.deleteProductImage(product.productId, it, imageId)
        }
    }

    override fun deleteProductImages(product: Product) {
        product.sectionId?.let {
            shopDao.deleteProductImages(product.productId, it)
        }
    }

    override fun getSection(sectionId: String): Section? {
        return shopDao.getSection(sectionId)
    }

    override fun getSectionByName(name: String): Section? {
        return shopDao.getSectionByName(name)
    }

    override fun getSectionList(providerId: String): List<Section> {
        return shopDao.getSectionList(providerId)
    }

    override fun upsertSection(section: Section) {
        // Same skip-if-equal pattern as upsertProduct, keyed on sectionId alone.
        val currentSection = getSection(section.sectionId)

        if (currentSection == null) {
            insertSection(section)
        } else {
            if (currentSection != section) {
                updateSection(section)
            } else {
                Timber.i("upsert section not needed")
            }
        }
    }

    override fun insertSection(section: Section) {
        shopDao.insertSection(section)
    }

    override fun updateSection(section: Section) {
        shopDao.updateSection(section)
    }

    override fun setSectionChecked(sectionId: String, isChecked: Boolean) {
        shopDao.setSectionChecked(sectionId, isChecked)
    }

    override fun deleteSection(sectionId: String) {
        shopDao.deleteSection(sectionId)
    }

    override fun deleteSection(id: Long) {
        shopDao.deleteSection(id)
    }

    override fun deleteSectionList() {
        shopDao.deleteSectionList()
    }


    /**
     * get --------------------------------------------------------------------------------------------
     */
    override fun getSpecializationList(
        profile: Profile, page: String, listener: RequestCallbackListener
    ) {

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        // page is passed as the caller gave it, both into the header map and into the call.
        requestParams["page"] = page

        // Work runs on a new thread and results arrive on the main thread; errors reach
        // listener.onError from the subscribe error handler. The
        // disposable is kept in compositeDisposable so it can be cleared with the repository.
        val subscribe = clientApi.getSpecializations(
            getHeaders(context, profile, requestParams),
            profile.cityId, currentTime, page
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        // Adding the subscription to the inherited compositeDisposable lets it be disposed
        // together with the repository's other requests.
        compositeDisposable.add(subscribe)
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override suspend fun getSpecializationListRequest(
        profile: Profile, page: String
    ): RequestResult<SpecializationResponse> {
        // Builds the same three parameters as the listener-based getSpecializationList. The
        // outcome is returned as a RequestResult from safeApiCall instead of being passed to a
        // listener.
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["page"] = page

        return safeApiCall(Dispatchers.IO) {
            clientApi.getSpecializationsRequest(
                getHeaders(context, profile, requestParams),
                profile.cityId, currentTime, page
            )
        }
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override fun getProviderList(
        profile: Profile,
        page: String,
        providerId: String?,
        specializationId: String?,
        tariffId: String?,
        listener: RequestCallbackListener
    ) {

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["page"] = page

        // Optional filters enter the header map only when they are present. The API call always
        // receives them as arguments, nulls included.
        if (providerId != null) {
            requestParams["provider_id"] = providerId
        }

        if (specializationId != null) {
            requestParams["specialization_id"] = specializationId
        }

        if (tariffId != null) {
            requestParams["tariff_id"] = tariffId
        }

        // onPreExecute receives the Disposable on subscribe. doFinally calls onPostExecute after
        // success, error or disposal. Because observeOn comes first, the result and error
        // callbacks run on the main thread.
        val subscribe = clientApi.getProviders(
            getHeaders(context, profile, requestParams),
            profile.cityId, currentTime, page,
            providerId, specializationId, tariffId
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        compositeDisposable.add(subscribe)
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override suspend fun getProviderListRequest(
        profile: Profile,
        page: String,
        providerId: String?,
        specializationId: String?,
        tariffId: String?
    ): RequestResult<ProvidersResponse> {

        // Same parameter rules as the listener-based getProviderList. The outcome comes back as a
        // RequestResult from safeApiCall.
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["city_id"] = profile.cityId
        requestParams["current_time"] = currentTime
        requestParams["page"] = page

        if (providerId != null) {
            requestParams["provider_id"] = providerId
        }

        if (specializationId != null) {
            requestParams["specialization_id"] = specializationId
        }

        if (tariffId != null) {
            requestParams["tariff_id"] = tariffId
        }

        return safeApiCall(Dispatchers.IO) {
            clientApi.getProvidersAsync(
                getHeaders(context, profile, requestParams),
                profile.cityId, currentTime, page,
                providerId, specializationId, tariffId
            )
        }
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override fun getProviderItems(
        profile: Profile,
        providerId: String,
        sectionId: String?,
        listener: RequestCallbackListener
    ) {

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        // Only current_time and provider_id are always sent; section_id is added when given. No
        // city_id is sent for this request.
        requestParams["current_time"] = currentTime
        requestParams["provider_id"] = providerId

        if (sectionId != null) {
            requestParams["section_id"] = sectionId
        }

        val subscribe = clientApi.getProviderItems(
            getHeaders(context, profile, requestParams),
            currentTime, providerId, sectionId
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        compositeDisposable.add(subscribe)
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override fun getProviderSections(
        profile: Profile, providerId: String, listener: RequestCallbackListener
    ) {

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["current_time"] = currentTime
        requestParams["provider_id"] = providerId

        // The headers are built while the call's arguments are evaluated, on the calling thread,
        // before the request is scheduled on a new thread.
        val subscribe = clientApi.getProviderSections(
            getHeaders(context, profile, requestParams), currentTime, providerId
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        compositeDisposable.add(subscribe)
    }

    /**
     * get --------------------------------------------------------------------------------------------
     */
    override fun getProviderItem(
        profile: Profile, productId: String, listener: RequestCallbackListener
    ) {

        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["current_time"] = currentTime
        // The product id travels under the key item_id, both in the header map and as the call's
        // argument.
        requestParams["item_id"] = productId

        val subscribe = clientApi.getItem(
            getHeaders(context, profile, requestParams), currentTime, productId
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        compositeDisposable.add(subscribe)
    }

    /**
     * search -----------------------------------------------------------------------------------------
     */
    override fun searchItems(
        profile: Profile, providerId: String, page: Int, text: String, listener: RequestCallbackListener
    ) {
        val currentTime = Date().time.toString()

        val requestParams = TreeMap<String, String?>()
        requestParams["current_time"] = currentTime
        // The Int page is converted to text for both the header map and the call.
        requestParams["page"] = page.toString()
        requestParams["provider_id"] = providerId

        // The search text is form-encoded as UTF-8. Spaces, which the encoder turns into "+", are
        // rewritten as "%20", and every encoded backslash "%5C" is removed. A literal "+" in the
        // text is already "%2B" by then, so only spaces change. Example: "green tea" becomes
        // "green%20tea". The encoded form goes only into the header map; the call itself gets the
        // raw text.
        requestParams["search"] =
            URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace(Regex("%5C"),"")

        val subscribe = clientApi.searchItems(
            getHeaders(context, profile, requestParams),
            currentTime, page.toString(), providerId, text
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { d -> listener.onPreExecute(d) }
            .doFinally { listener.onPostExecute() }
            .subscribe(
                { result -> handleResponse(listener, result) },
                { error -> listener.onError(error) })

        compositeDisposable.add(subscribe)
    }
}
