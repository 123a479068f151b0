/*
 * Drives the shop catalog screen. It loads the temp order, profile, tariff and first delivery
 * address, picks a provider address for the order, fetches a provider and its sections with
 * products from the network, writes them to the local store, and pushes lists to CatalogView. The
 * lateinit fields are set only by init, so init must run before any method that reads them.
 * sectionList and productList are shared screen state: getProvidersItems rebuilds them and
 * prepareFilteredProductList reshapes productList. Cart methods read and write cart rows in
 * ShopRepository, keyed by product and tariff, and report each change back through
 * showUpdatedProduct.
 */
package com.veltalix.demorestaurant.ui.shop.catalog

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CategoryTitle
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.shop.PropertiesItem
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItem
import com.veltalix.demorestaurant.data.network.response.shop.SectionsItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory
import com.veltalix.demorestaurant.util.RoundUtils

import io.reactivex.disposables.Disposable

import kotlin.Pair

import moxy.MvpPresenter

import timber.log.Timber

class CatalogPresenter(
    private val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val providerItemToProviderMapper: ProviderItemToProviderMapper,
    private val sectionWithProductResponseToSectionMapper:
    SectionWithProductResponseToSectionMapper,
    private val providerAddressItemToProviderAddress: ProviderAddressItemToProviderAddress,
    private val sectionPropertiesToPropertyMapper: SectionPropertiesToPropertyMapper
) : MvpPresenter<CatalogView>() {

    /**
     * Set only in init; reading any of these four before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var order: Order
    /**
     * Looked up through order.tariffId; its tariffId keys the cart reads in getCartItem,
     * getProvidersItems and insertCartItemFromCatalog.
     */
    lateinit var tariff: Tariff
    lateinit var profile: Profile
    /**
     * First address of the order, taken in init; checkProviderAddress loads its own copy instead
     * of reading this field.
     */
    lateinit var address: Address

    /**
     * Set when getProvidersList succeeds. prepareFilteredProductList needs it for an empty
     * selection, where its !! throws if this is still null.
     */
    private var shopProvider: Provider? = null
    /**
     * Only stored and read back through the getters and onSelectCategory; no loading code here
     * uses it.
     */
    private var selectedCategoryId: String? = null

    /**
     * Sent as a string page number by getProvidersList; nothing in this class changes it.
     */
    var page = 1
    /**
     * Only insertCartItemFromCatalog appends here; every other cart operation goes straight to the
     * repository.
     */
    var cartList: MutableList<CartItem> = arrayListOf()
    /**
     * Holds CategoryTitle headers, Product rows and, after an empty filter result, a ContentPlug
     * placeholder, hence the IHasId element type.
     */
    var productList: MutableList<IHasId> = arrayListOf()
    var sectionList: MutableList<Section> = arrayListOf()

    /**
     * Each !! throws if the repository has no temp order, no tariff or no address list, and [0]
     * throws on an empty address list. initVars is called last so the view receives the loaded
     * values.
     */
    fun init(providerId: String) {
        order = orderRepository.getTempOrder()!!
        profile = profileRepository.getProfile()
        tariff = tenantRepository.getTariff(order.tariffId)!!
        address = orderRepository.getAddresses(order.id)!![0]

        // The string "0" skips provider-address selection entirely.
        if (providerId != "0") {
            checkProviderAddress(providerId)
        }

        viewState.initVars(profile, order, address, tariff)
    }

    /**
     * The order keeps its provider address only if that address belongs to providerId. Otherwise a
     * polygon match is tried when any address has polygons, with the nearest address as fallback,
     * else the nearest address alone. If nothing is found, the order is left unchanged. Example:
     * the order points to an address of provider A and this is called with B, so selection runs
     * for B's addresses.
     */
    private fun checkProviderAddress(providerId: String) {
        // Если выбранный адрес сохранен в ордере
        order.providerAddressId?.let {
            // Достать адрес провайдера из базы
            val providerAddress = shopRepository.getProviderAddress(it)
            // Проверить ид провайдера и ид выбранного провайдера
            if (providerAddress?.providerId == providerId)
            // Совпали - ничего не делаем
                return@checkProviderAddress
        }
        // Иначе выбираем адрес
        val address = orderRepository.getAddresses(order.id)!![0]
        // Read from the local store; getProvidersList upserts these addresses before it calls this
        // method.
        val providerAddresses = shopRepository.getProviderAddressList(providerId)

        if (shopRepository.isProviderAddressesHasAnyPolygon(providerAddresses)) {
            shopRepository.getProviderAddressIdPolygonForSelectedLocation(
                providerAddresses,
                address,
                order.deliveryType
            )?.let { providerAddressId ->
                updateOrderProviderAddressId(providerAddressId)
            }
                ?: getNearestAddress(
                    providerId,
                    address
                )
                    ?.let {
                        // Reached only when the polygon lookup returns null, through the Elvis
                        // operator.
                        updateOrderProviderAddressId(it.addressId)
                    }
        }
        else {
            // Gives null when the delivery address is empty, so the order's provider address then
            // stays as it was.
            getNearestAddress(providerId, address)?.let {
                updateOrderProviderAddressId(it.addressId)
            }
        }
    }

    /**
     * Asks for providers for the profile, page, providerId and tariff. Only the first mapped
     * provider is used: its addresses, polygons and the provider itself are stored, and it becomes
     * shopProvider. The order's provider address is then re-checked against the fresh addresses,
     * the item request starts, and the provider is shown with its nearest address. Errors are only
     * printed.
     */
    fun getProvidersList(providerId: String, currentAddress: Address, sectionId: String?) {
        shopRepository.getProviderList(
            profileRepository.getProfile(),
            page.toString(), providerId, null, tariff.tariffId,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {}

                override fun onSuccess(body: List<Any>, meta: BaseMeta?) {
                    val provider = ArrayList<Pair<Provider, ProviderAddress?>>()
                    // If any body element is not a ProviderItem, the !! throws inside onSuccess.
                    providerItemToProviderMapper.responseToCachedList(
                        (if (body.all { item -> item is ProviderItem }) body as List<ProviderItem> else null)!!
                    )
                        .firstOrNull()?.let {
                            // The mapper receives the provider id before mapping, and each mapped
                            // address is stamped with it again. Only the first body item's address
                            // list is read, with null entries dropped.
                            providerAddressItemToProviderAddress.providerId = it.providerId
                            providerAddressItemToProviderAddress.responseToCachedList(
                                (if (body.all { item -> item is ProviderItem }) body as List<ProviderItem> else null)!![0].address.filterNotNull()
                            ).forEach { providerAddress ->
                                providerAddress.providerId = it.providerId
                                // Each address is upserted before its polygons.
                                shopRepository.upsertProviderAddress(providerAddress)
                                providerAddress.polygons.forEach { polygon ->
                                    shopRepository.upsertProviderAddressPolygon(polygon)
                                }
                            }

                            shopRepository.upsertProvider(it)
                            setShopProvider(it)

                            // Runs after the addresses are upserted so that selection sees the new
                            // addresses.
                            checkProviderAddress(providerId)

                            // Starts a second request whose success is handled on its own, apart
                            // from the rest of this callback.
                            getProvidersItems(providerId, sectionId)

                            // The nearest address is measured from the currentAddress argument,
                            // not from the order's address.
                            provider.add(
                                Pair(
                                    it,
                                    getNearestAddress(it.providerId, currentAddress)
                                )
                            )
                        }

                    if (provider.isNotEmpty()) {
                        // Pairs the provider with its nearest address to currentAddress. Nothing is
                        // shown when there is none, e.g. when currentAddress is empty.
                        provider[0].second?.let { viewState.showProvider(Pair(provider[0].first, it)) }
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}
            })
    }

    /**
     * The in-memory lists and stored product properties and types are cleared before the request,
     * so after an error the lists stay empty and only the stack trace is printed.
     */
    fun getProvidersItems(providerId: String, sectionId: String?) {
        sectionList.clear()
        productList.clear()

        shopRepository.deleteProductPropertyList()
        shopRepository.deleteProductPropertyTypeList()

        shopRepository.getProviderItems(
            profileRepository.getProfile(), providerId, sectionId,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {}
                // sections must be all SectionsItem and properties all PropertiesItem; otherwise
                // the !! throws.
                override fun onSuccess(sections: List<Any>, properties: List<Any>) {
                    // Sections map to Section models with their products, and properties map to
                    // the filter type list.
                    val sectionListWithProductList = sectionWithProductResponseToSectionMapper.responseToCachedList(
                        (if (sections.all { item -> item is SectionsItem }) sections as List<SectionsItem> else null)!!
                    )
                    val typeList = sectionPropertiesToPropertyMapper.responseToCachedList(
                        (if (properties.all { item -> item is PropertiesItem }) properties as List<PropertiesItem> else null)!!
                    )

                    // The first section is marked checked, and header rows are added only when
                    // there is more than one section. Example: three sections with 2, 0 and 4
                    // products give productList [T1, p, p, T2, T3, p, p, p, p] with productCount
                    // values 2, 0 and 4.
                    sectionListWithProductList.forEachIndexed { sectionIndex, section ->
                        if (sectionIndex == 0) {
                            section.isChecked = true
                        }
                        if (sectionListWithProductList.size > 1) {
                            productList.add(CategoryTitle(section.sectionId, section.name))
                        }
                        section.providerId = providerId
                        var productInSectionCount = 0

                        // Each product is stamped with the provider and section ids and gets its
                        // images replaced, its photo, its cart count and its stored types,
                        // properties and remainders.
                        section.productList.forEach { product ->
                            product.providerId = providerId
                            product.sectionId = section.sectionId
                            val productPhotoList = mutableListOf<ProductPhoto>()

                            // Old images are removed first so that images no longer sent do not
                            // linger.
                            shopRepository.deleteProductImages(product)

                            product.images.forEachIndexed { index, photo ->
                                val productPhoto = ProductPhoto(
                                    product.productId,
                                    product.sectionId!!,
                                    photo
                                )
                                // sort keeps the server image order, and the image at index 0
                                // becomes product.photo.
                                productPhoto.sort = index
                                productPhotoList.add(productPhoto)
                                shopRepository.upsertProductImage(product, productPhoto)
                            }
                            if (productPhotoList.isNotEmpty()) {
                                product.photo = productPhotoList[0].url
                            }

                            // Checked before upsertProduct, so only products already in the store
                            // get their count from the cart. New products keep the count the
                            // mapper gave them.
                            if (shopRepository.getProduct(product.productId) != null) {
                                product.count = shopRepository.getCartItemCount(
                                    product.productId,
                                    tariff.tariffId
                                )
                            }

                            shopRepository.upsertProduct(product)

                            product.typesList.forEach { productType ->
                                shopRepository.upsertProductType(productType)
                            }

                            product.propertyList.forEach { property ->
                                shopRepository.insertProductProperty(property)
                            }

                            product.remaindersList.forEach { remainders ->
                                shopRepository.upsertProductRemainders(remainders)
                            }

                            productList.add(product)
                            productInSectionCount++
                        }

                        section.productCount = productInSectionCount
                        shopRepository.upsertSection(section)
                        sectionList.add(section)
                    }
                    // Property types and their properties are stored after all sections.
                    typeList.forEach { propertyType ->
                        shopRepository.insertPropertyType(propertyType)
                        propertyType.propertyList.forEach { property ->
                            shopRepository.insertProperty(property)
                        }
                    }
                    // The filter control is enabled only when at least one property type came
                    // back.
                    viewState.isFilterExist(typeList.isNotEmpty())
                    viewState.showSectionList(sectionList, productList)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}
            })
    }

    /**
     * A product is kept if it matches any selected property. Each is added once, in first-seen
     * order, and products missing from the store are skipped. Example: property X links p1 and p2,
     * Y links p2 and p3, giving [p1, p2, p3]. An empty selection restores every stored product of
     * shopProvider.
     */
    fun prepareFilteredProductList(selectedTypeList: List<Property>) {

        val filteredProductsIds = mutableListOf<String>()

        productList.clear()

        if (selectedTypeList.isNotEmpty()) {
            selectedTypeList.forEach { property ->
                shopRepository.getProductPropertyList(property.propertyId, property.typeId)
                    .forEach { productProperty ->
                        if (!filteredProductsIds.contains(productProperty.productId)) {
                            shopRepository.getProduct(productProperty.productId)?.let { product ->
                                filteredProductsIds.add(productProperty.productId)
                                productList.add(product)
                            }
                        }
                    }
            }
            // When no product matches, a single placeholder row with the empty-result text and a
            // magnifier icon is shown.
            if (productList.isEmpty()) {
                productList.add(
                    ViewHolderFactory.ContentPlug(
                        context.getString(R.string.filter_product_result_is_empty),
                        R.drawable.magnifier
                    )
                )
            }
        } else {
            // The list is replaced by a new one rather than refilled.
            productList =
                shopRepository.getProductList(shopProvider!!.providerId).toMutableList()
        }

        viewState.showSectionList(sectionList, productList)
    }

    fun getProvider(providerId: String): Provider? {
        return shopRepository.getProvider(providerId)
    }

    /**
     * Returns null for an empty address; otherwise the repository picks the provider address
     * nearest to address.location.
     */
    fun getNearestAddress(providerId: String, address: Address): ProviderAddress? {
        return if (!address.isAddressEmpty()) {
            shopRepository.getNearestProviderAddress(providerId, address.location)
        } else {
            null
        }
    }

    /**
     * Looks up by product, tariff and type; the cart item's tariffId must not be null.
     */
    fun getCart(cartItem: CartItem): CartItem? {
        return shopRepository.getCartItem(
            cartItem.productId,
            cartItem.tariffId!!,
            cartItem.typeId
        )
    }

    fun getCartItem(productId: String): CartItem? {
        return shopRepository.getCartItem(productId, tariff.tariffId)
    }

    fun getCartItemCount(productId: String, tariffId: String): Int {
        return shopRepository.getCartItemCount(productId, tariffId)
    }

    fun getCartList(tariffId: String): List<CartItem> {
        return shopRepository.getCartList(tariffId)
    }

    fun getProduct(cartItem: CartItem): Product? {
        return shopRepository.getProduct(cartItem.productId)
    }

    fun getProductCount(productId: String): Int {
        return shopRepository.getProductCount(productId)
    }

    fun getProductList(providerId: String): List<IHasId> {
        return shopRepository.getProductList(providerId)
    }

    fun getProductType(productId: String, typeId: String): ProductType? {
        return shopRepository.getProductType(productId, typeId)
    }

    fun clearCart(tariffId: String) {
        shopRepository.deleteCartList(tariffId)
    }

    /**
     * Looks up the cart row whose product id is the literal "cutlery", the same id updateQuantity
     * exempts from the price refresh.
     */
    fun findCutlery(tariffId: String): CartItem? {
        return shopRepository.getCartItem("cutlery", tariffId)
    }

    fun findProductPhotos(product: Product): List<ProductPhoto> {
        return shopRepository.getProductImages(product)
    }

    /**
     * Keys on order.tariffId, while getCartItem keys on tariff.tariffId.
     */
    private fun findCartItem(productId: String): CartItem? {
        return shopRepository.getCartItem(productId, order.tariffId)
    }

    fun getShopProvider(): Provider? {
        return shopProvider
    }

    fun getSelectedCategoryId(): String? {
        return selectedCategoryId
    }

    fun getContext(): Context {
        return context
    }

    fun getProviderItemToProviderMapper(): ProviderItemToProviderMapper {
        return providerItemToProviderMapper
    }

    fun getSectionWithProductResponseToSectionMapper():
            SectionWithProductResponseToSectionMapper {
        return sectionWithProductResponseToSectionMapper
    }

    fun getProviderAddressItemToProviderAddress(): ProviderAddressItemToProviderAddress {
        return providerAddressItemToProviderAddress
    }

    fun getSectionPropertiesToPropertyMapper(): SectionPropertiesToPropertyMapper {
        return sectionPropertiesToPropertyMapper
    }

    /**
     * Sets the same field as onSelectCategory.
     */
    fun setSelectedCategoryId(selectedCategoryId: String?) {
        this.selectedCategoryId = selectedCategoryId
    }

    fun onSelectCategory(categoryId: String) {
        selectedCategoryId = categoryId
    }

    fun setShopProvider(shopProvider: Provider?) {
        this.shopProvider = shopProvider
    }

    /**
     * True when the tariff's cart is empty or its first item comes from providerId; only the first
     * item is compared.
     */
    fun isSameProvider(providerId: String, tariffId: String): Boolean {
        return shopRepository.getCartList(tariffId).isEmpty() ||
                shopRepository.getCartList(tariffId)[0].providerId == providerId
    }

    /**
     * The cart row starts at quantity 0, so the remainder check compares 0 with the stock count.
     * Only when it passes is the quantity set to 1 and the type and cart rows stored. Example:
     * remainders count 0 gives 0 < 0, which is false, so nothing is added. typeId and sectionId
     * must not be null; a missing typeCost becomes "0.00".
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
            price = product.typeCost ?: "0.00"
            priceWithDiscount = RoundUtils.formatPrice(product.typeCostDiscount?.toDoubleOrNull(),
                true)
            additiveCost = "0.00"
            additiveIds = ""
        }
        if (isRemaindersAvailable(cartItem, true)) {
            cartItem.quantity = 1
            val productType = ProductType(
                cartItem.typeId,
                cartItem.typeName ?: "",
                cartItem.price,
                cartItem.priceWithDiscount,
                product.typeDescription ?: ""
            ).apply {
                productId = product.productId
            }

            // The count is read before insertCartItem, so the +1 accounts for the new row.
            product.count = getProductCount(cartItem.productId) + 1

            cartList.add(cartItem)
            shopRepository.upsertProductType(productType)
            shopRepository.insertCartItem(cartItem)
            viewState.showUpdatedProduct(product)
        }
    }

    /**
     * Only increments are checked against remainders. Before saving, the price is refreshed from
     * the stored ProductType for every item except cutlery. Example: quantity 2 with remainders 3
     * gives 2 < 3, so it becomes 3; the next increment fails 3 < 3 and nothing changes. Nothing
     * happens for a product that is not in the cart.
     */
    fun updateQuantity(product: Product, isPositiveShift: Boolean) {
        val shift = if (isPositiveShift) 1 else -1
        findCartItem(product.productId)?.let { cartItem ->
            if (isRemaindersAvailable(cartItem, isPositiveShift)) {
                if (cartItem.productId != "cutlery") {
                    getProductType(cartItem.productId, cartItem.typeId)?.let {
                        cartItem.price = shopRepository.getTypeCostRounded(it)
                        cartItem.priceWithDiscount = RoundUtils.formatPrice(
                            it.costWithDiscount?.toDoubleOrNull(), true)
                    }
                }
                // The count is read before updateCartItem, so the shift is added to the figure
                // stored before this update.
                product.count = getProductCount(cartItem.productId) + shift
                cartItem.quantity += shift
                shopRepository.updateCartItem(cartItem)
                viewState.showUpdatedProduct(product)
            }
        }
    }

    /**
     * A product already in the cart is judged by its remainders; otherwise the provider-address
     * stock is checked.
     */
    fun isRemaindersAvailable(product: Product): Boolean {
        findCartItem(product.productId)?.let { cartItem ->
            return isRemaindersAvailable(cartItem, true)
        }
        return isProductInStock(product)
    }

    /**
     * True when the order has no selected provider address.
     */
    fun isProductInStock(product: Product): Boolean {
        orderRepository.getSelectedProviderAddressId(order)?.let { providerAddressId ->
            return shopRepository.isProductOnStock(product.productId, providerAddressId)
        }
        return true
    }

    /**
     * Decrements always pass. An increment passes while quantity < remainders.count, and also when
     * there is no remainder record. A null provider address id is logged and passes as well.
     */
    private fun isRemaindersAvailable(
        cartItem: CartItem,
        isPositiveShift: Boolean
    ): Boolean {
        if (isPositiveShift) {
            order.providerAddressId?.let {
                shopRepository.getProductRemainders(
                    cartItem.productId,
                    it,
                    cartItem.typeId
                )?.let { remainders ->
                    return cartItem.quantity < remainders.count
                }
                return true
            }
            Timber.e("Provider address id is null")
        }
        return true
    }

    /**
     * Updates both the stored order and the in-memory one, so later checks such as
     * isRemaindersAvailable see the new id.
     */
    private fun updateOrderProviderAddressId(addressId: String) {
        order.let { order ->
            orderRepository.setOrderProviderAddress(order.id, addressId)
            order.providerAddressId = addressId
        }
    }

    /**
     * Persists only the checked flag of the section.
     */
    fun updateSectionCheck(section: Section) {
        shopRepository.setSectionChecked(section.sectionId, section.isChecked)
    }

    fun getSection(sectionId: String) = shopRepository.getSection(sectionId)

    /**
     * Returns 0 when the product has no cart row; otherwise returns the repository's delete
     * result, then resets the count to 0 and updates the view.
     */
    fun deleteCartItem(product: Product): Int {
        val cartItem = findCartItem(product.productId) ?: return 0
        val result = shopRepository.deleteCartItem(cartItem.id)
        product.count = 0
        viewState.showUpdatedProduct(product)
        return result
    }
}
