/*
 * Declares the shop contract. It covers a local catalogue of products, photos, types, additives,
 * sections, properties, providers, specializations and provider addresses with delivery polygons,
 * plus the cart and per-address stock. It also covers server calls that fetch providers, sections,
 * items, offers and specializations. Cart lookups key on productId and tariffId, optionally
 * typeId; stock keys on productId and addressId, optionally typeId. Network reads come as suspend
 * *Request methods returning RequestResult or as listener-based twins. Many lookups take several
 * String ids in a row, so the compiler cannot catch arguments given in the wrong order.
 */
package com.veltalix.demorestaurant.data.repository.shop

import com.google.android.gms.maps.model.LatLng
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
import com.veltalix.demorestaurant.data.network.response.shop.GetProductOffersResponse
import com.veltalix.demorestaurant.data.network.response.shop.ProvidersResponse
import com.veltalix.demorestaurant.data.network.response.shop.SpecializationResponse
import com.veltalix.demorestaurant.data.repository.BaseRepository

interface ShopRepository : BaseRepository {
    //Product
    fun insertProduct(product: Product)
    fun upsertProduct(product: Product)
    fun updateProduct(product: Product)

    /**
     * Suspends, unlike the other product writes, and picks the product by productId together with
     * providerId.
     */
    suspend fun setProductCount(productId: String, providerId: String, count: Int)

    /**
     * With one argument the String is providerId; with two, sectionId comes first and providerId
     * second, so the provider id changes position between the overloads.
     */
    fun getProductList(providerId: String): List<Product>
    fun getProductList(sectionId: String, providerId: String): List<Product>
    /**
     * providerId and addressId are both nullable.
     */
    suspend fun getProductOffersRequest(
        profile: Profile,
        providerId: String?,
        addressId: String?
    ): RequestResult<GetProductOffersResponse>

    /**
     * The two-argument form adds categoryId to the productId lookup.
     */
    fun getProduct(productId: String): Product?
    fun getProduct(productId: String, categoryId: String): Product?
    fun getProductImages(product: Product): List<ProductPhoto>
    fun upsertProductImage(product: Product, productPhoto: ProductPhoto)
    /**
     * deleteProduct is overloaded on a Long id and a String productId, chosen by the argument's
     * static type; deleteSection uses the same split.
     */
    fun deleteProduct(id: Long)
    fun deleteProductList()
    fun deleteProduct(productId: String)
    /**
     * Removes one photo of the given product by its Long imageId, while deleteProductImages takes
     * only the product.
     */
    fun deleteProductImage(product: Product, imageId: Long)
    fun deleteProductImages(product: Product)

    //Cart promo info
    fun deleteCartPromoInfo(id: Long)
    fun deleteCartPromoInfoList()
    fun upsertCartPromoInfo(promoInfo: CartItemPromoInfo)
    fun updateCartPromoInfo(promoInfo: CartItemPromoInfo)
    fun insertCartPromoInfo(promoInfo: CartItemPromoInfo)

    //CartItem
    fun insertCartItem(cartItem: CartItem): Long
    /**
     * Cart lookups are scoped by tariffId.
     */
    fun getCartList(tariffId: String): List<CartItem>
    /**
     * The summary cost is taken either from a list the caller already holds or by tariffId.
     */
    fun getCartSummaryCost(cartList: List<CartItem>): Double
    fun getCartSummaryCost(tariffId: String): Double
    /**
     * The three-argument overload takes a nullable typeId, so passing null there is still a
     * different call from the two-argument form.
     */
    fun getCartItem(productId: String, tariffId: String): CartItem?
    fun getCartItem(productId: String, tariffId: String, typeId: String?): CartItem?
    fun getProductCount(productId: String): Int
    /**
     * getProductCount takes only productId, while getCartItemCount also takes tariffId.
     */
    fun getCartItemCount(productId: String, tariffId: String): Int
    fun getCartPromoInfo(cartItem: CartItem): CartItemPromoInfo?
    fun createCutlery(tariffId: String, name: String): CartItem?
    suspend fun upsertCartItem(cartItem: CartItem)
    /**
     * deleteCartItem returns an Int while the other cart deletes return nothing; deleteCartList is
     * overloaded with and without tariffId.
     */
    fun updateCartItem(cartItem: CartItem)
    fun deleteCartItem(id: Long): Int
    fun deletePromoFreeCartItems()
    fun deleteCartList()
    fun deleteCartList(tariffId: String)

    //Product Remainders
    fun getProviderItem(
        profile: Profile,
        productId: String,
        listener: RequestCallbackListener
    )

    /**
     * sectionId may be null; providerId is required.
     */
    fun getProviderItems(
        profile: Profile, providerId: String,
        sectionId: String?,
        listener: RequestCallbackListener
    )

    /**
     * Insert and upsert return a Long and update returns nothing. updateProductRemaindersCount
     * takes the count as a String with a Long remaindersId and returns an Int.
     */
    fun insertProductRemainders(productRemainders: ProductRemainders): Long
    fun upsertProductRemainders(productRemainders: ProductRemainders): Long
    fun updateProductRemainders(productRemainders: ProductRemainders)
    fun updateProductRemaindersCount(remaindersId: Long, count: String): Int
    /**
     * Looks up by productId then addressId; the second overload adds typeId as a third argument.
     */
    fun getProductRemainders(productId: String, addressId: String): ProductRemainders?
    fun getProductRemainders(productId: String, addressId: String, typeId: String): ProductRemainders?
    fun isProductOnStock(product: Product, addressId: String): Boolean
    /**
     * Takes either a Product or its productId, each followed by addressId.
     */
    fun isProductOnStock(productId: String, addressId: String): Boolean
    /**
     * This overload takes typeId before addressId, while getProductRemainders takes addressId
     * before typeId. All are Strings, so isProductOnStock(p, addr, type) compiles but passes addr
     * as the typeId.
     */
    fun isProductOnStock(productId: String, typeId: String, addressId: String): Boolean
    fun deleteProductRemainders(id: Long)
    fun deleteProductRemaindersList()

    //Product Additive
    fun insertProductAdditive(additive: Additive)
    /**
     * insert, update and upsert all take the same Additive.
     */
    fun updateProductAdditive(additive: Additive)
    fun upsertProductAdditive(additive: Additive)
    /**
     * productId, sectionId, additiveId and, in the second overload, typeId are all Strings, so
     * their order must be kept by hand.
     */
    fun getProductAdditive(productId: String,sectionId: String, additiveId: String): Additive?
    fun getProductAdditive(productId: String,sectionId: String, additiveId: String, typeId: String): Additive?
    fun getProductAdditives(productId: String): List<Additive>
    /**
     * The additive lists narrow by productId, then sectionId, then typeId as arguments are added.
     */
    fun getProductAdditives(productId: String,sectionId: String): List<Additive>
    fun getProductAdditives(productId: String,sectionId: String, typeId: String): List<Additive>
    fun deleteProductAdditive(id: Long)
    fun deleteProductAdditiveList()
    /**
     * The existence check takes the whole Additive rather than an id.
     */
    fun isProductAdditiveExist(additive: Additive): Boolean

    //Product type
    fun getProductType(typeId: String): ProductType?
    fun getProductType(productId: String, typeId:String): ProductType?
    fun getProductTypeList(productId: String): List<ProductType>
    /**
     * The same ProductType is costed two ways: a rounded String and a raw Double, and arithmetic
     * needs the Double form.
     */
    fun getTypeCostRounded(type: ProductType): String
    fun getTypeCost(type: ProductType): Double
    fun insertProductType(productType: ProductType): Long
    fun upsertProductType(productType: ProductType): Long

    fun updateProductType(productType: ProductType)
    fun deleteProductType(id: Long)
    fun deleteProductTypeList()

    //Filters & properties
    fun insertAll(propertyType: List<PropertyType>)

    /**
     * Stores one Property, while insertAll takes a whole list of PropertyType.
     */
    fun insertProperty(property: Property)
    fun updateProperty(property: Property)
    fun getProperty(propertyId: String): Property?
    fun getPropertyList(): List<Property>
    fun getPropertyList(propertyId: String): List<Property>
    fun deletePropertyList()

    fun insertPropertyType(propertyType: PropertyType)
    fun updateProductPropertyType(propertyType: PropertyType)
    fun getProductPropertyType(typeId: String): PropertyType?
    fun getProductPropertyTypeList(): List<PropertyType>
    /**
     * Returns only the PropertyType entries for the given propertyId, unlike the argument-free
     * full list.
     */
    fun getProductPropertyTypeListWithProperty(propertyId: String): List<PropertyType>
    fun deleteProductPropertyTypeList()

    fun insertProductProperty(property: ProductProperty)
    fun updateProductProperty(property: ProductProperty)
    fun getProductPropertyList(): List<ProductProperty>
    /**
     * Takes propertyId first and then propertyTypeId, both Strings.
     */
    fun getProductPropertyList(propertyId: String, propertyTypeId: String): List<ProductProperty>
    fun deleteProductPropertyList()

    //Provider
    fun insertProvider(provider: Provider)
    fun updateProvider(provider: Provider)
    /**
     * Returns null-able results, as do the other single-provider lookups.
     */
    fun getProvider(providerId: String): Provider?
    fun upsertProvider(provider: Provider)
    /**
     * Without arguments this reads stored providers. getProviderListRequest and the listener
     * overload both take page, providerId, specializationId and tariffId, and the last three may
     * be null.
     */
    fun getProviderList(): List<Provider>
    suspend fun getProviderListRequest(
        profile: Profile,
        page: String,
        providerId: String?,
        specializationId: String?,
        tariffId: String?
    ): RequestResult<ProvidersResponse>

    /**
     * The listener twin of getProviderListRequest.
     */
    fun getProviderList(
        profile: Profile,
        page: String,
        providerId: String?,
        specializationId: String?,
        tariffId: String?,
        listener: RequestCallbackListener
    )

    fun getProviderSections(
        profile: Profile,
        providerId: String,
        listener: RequestCallbackListener
    )

    fun deleteProvider(providerId: String)
    fun deleteProviderList()
    /**
     * page is an Int here, while the provider and specialization lists take page as a String.
     */
    fun searchItems(
        profile: Profile, providerId: String, page: Int, text: String,
        listener: RequestCallbackListener
    )

    //Specialization
    suspend fun getSpecializationListRequest(
        profile: Profile,
        page: String
    ): RequestResult<SpecializationResponse>

    /**
     * Specializations also come in three forms: a suspend request, a listener call and an
     * argument-free local list.
     */
    fun getSpecializationList(
        profile: Profile,
        page: String,
        listener: RequestCallbackListener
    )

    fun getSpecialization(specializationId: String): Specialization?
    fun getSpecializationList(): List<Specialization>
    fun insertSpecialization(specialization: Specialization)
    fun updateSpecialization(specialization: Specialization)
    fun upsertSpecialization(specialization: Specialization)
    fun deleteSpecialization(specializationId: String)
    fun deleteSpecializationList()

    //Product Section
    fun getSection(sectionId: String): Section?
    fun getSectionByName(name: String): Section?
    fun getSectionList(providerId: String): List<Section>
    /**
     * The only section field setter, picking the section by its String id.
     */
    fun setSectionChecked(sectionId: String, isChecked: Boolean)
    fun insertSection(section: Section)
    fun updateSection(section: Section)
    fun upsertSection(section: Section)
    fun deleteSection(sectionId: String)
    fun deleteSection(id: Long)
    fun deleteSectionList()

    //Address
    fun getProviderAddress(addressId: String): ProviderAddress?
    fun getProviderAddress(providerId: String, addressId: String): ProviderAddress?

    suspend fun getProviderAddressAsync(addressId: String): ProviderAddress?

    fun getProviderAddressList(providerId: String): List<ProviderAddress>
    /**
     * Polygons are looked up by addressId alone, or by providerId with a Point; the list form
     * returns all polygons of one address.
     */
    fun getProviderAddressPolygon(addressId: String): ProviderAddressPolygon?
    fun getProviderAddressPolygon(providerId: String, selectedAddress: Point): ProviderAddressPolygon?
    fun getProviderAddressPolygonList(addressId: String): List<ProviderAddressPolygon>
    /**
     * location is nullable and considerAddressEnableState defaults to false. Overrides cannot
     * declare defaults, so every implementation keeps this default.
     */
    fun getNearestProviderAddress(
        providerId: String, location: LatLng?,
        considerAddressEnableState: Boolean = false
    ): ProviderAddress?

    fun insertProviderAddress(address: ProviderAddress)
    fun updateProviderAddress(address: ProviderAddress)
    fun upsertProviderAddress(address: ProviderAddress)
    fun insertProviderAddressPolygon(polygon: ProviderAddressPolygon)
    fun updateProviderAddressPolygon(polygon: ProviderAddressPolygon)
    fun upsertProviderAddressPolygon(polygon: ProviderAddressPolygon)
    /**
     * Checks enablement for a single addressId.
     */
    fun isProviderAddressesEnabled(addressId: String): Boolean
    fun isProviderAddressesHasAnyPolygon(addressList: List<ProviderAddress>): Boolean
    /**
     * Takes candidate addresses, a target Point and a nullable deliveryType, and returns a
     * nullable String id.
     */
    fun getProviderAddressIdPolygonForSelectedLocation(addressList: List<ProviderAddress>, targetAddress: Point, deliveryType: String?): String?
    fun getProviderAddressAvailableDeliveryTypeList(providerId: String, addressId: String?): List<String>
    /**
     * Deletes by String addressId, while the list delete clears without arguments.
     */
    fun deleteProviderAddress(addressId: String)
    fun deleteProviderAddressList()
    fun deleteProviderAddressPolygonList()
    fun deleteProviderAddressPolygon(polygonId: String)

    //Working hours
    fun getWorkingHours(address: ProviderAddress): Pair<String, String>
    /**
     * Takes a stored Address, where getProviderAddressPolygon takes a Point, plus the String
     * providerAddressId.
     */
    fun checkIfProviderAddressPolygonsContainsSelectedLocation(
        providerAddressId: String,
        selectedAddress: Address
    ): Boolean
}
