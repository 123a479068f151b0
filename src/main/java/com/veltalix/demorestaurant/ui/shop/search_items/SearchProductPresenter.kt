/*
 * Drives the product search screen for one provider. On first attach it loads the temporary order,
 * its tariff and the profile, then shows hint tags read from preferences. A search sends one page
 * request through the shop repository. Each returned page is mapped to products, whose photos,
 * types, properties and remainders are stored locally, and cart counts are merged in before the
 * growing list goes to the view. Cart actions create or change cart items keyed by product id and
 * the order's tariff, and stock remainders at the order's provider address are checked before any
 * increase. Methods that read order, tariff or profile need onFirstViewAttach to have run first.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.search.SearchTag
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.shop.ProductItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProductItemToProductMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

import timber.log.Timber

/**
 * providerId is sent with every search request and is written onto every product that comes back.
 */
class SearchProductPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val preferencesHelper: PreferencesHelper,
    val productItemToProductMapper: ProductItemToProductMapper,
    val providerId: String
) : MvpPresenter<SearchProductView>() {

    /**
     * These three are set in onFirstViewAttach; because they are lateinit, reading any of them
     * earlier throws.
     */
    lateinit var tariff: Tariff
    lateinit var order: Order
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        // Both the temporary order and its tariff must exist; the !! makes attaching fail if
        // either lookup returns null.
        val order = orderRepository.getTempOrder()!!
        tariff = tenantRepository.getTariff(order.tariffId)!!
        this.profile = profileRepository.getProfile()
        this.order = order
        requestSearchTags()
    }

    /**
     * When a cart item exists for the product under the order's tariff, this returns the
     * repository's delete result, resets the product's count to 0 and refreshes it in the view.
     * Otherwise it returns 0 and changes nothing.
     */
    fun deleteCartItem(product: Product): Int {
        return findCartItem(product.productId)?.let { item ->
            val result = shopRepository.deleteCartItem(item.id)
            product.count = 0
            viewState.showUpdatedProduct(product)
            result
        } ?: 0
    }

    /**
     * The lookup is scoped to the order's tariffId, so it needs order to be set.
     */
    private fun findCartItem(productId: String): CartItem? {
        return shopRepository.getCartItem(productId, order.tariffId)
    }

    /**
     * The list always starts with one fixed bold tag, followed by one plain tag per stored hint in
     * stored order. If the hint list is empty, only the fixed tag is shown.
     */
    fun requestSearchTags() {
        val resultList = ArrayList<SearchTag>().apply {
            val hints = CollectionHelper.convertStringToList(preferencesHelper.getText("SEARCH_PRODUCT_HITNS"))
            add(SearchTag("Популярные", "STYLE_BOLD"))
            hints.forEach { hint ->
                add(SearchTag(hint))
            }
        }
        viewState.showContent(resultList)
    }

    /**
     * These hold the paging state. contentList collects products across pages, contentPage is the
     * page sent with the next request, and totalPage comes from the response meta.
     */
    var isContentLoadingNow = false
    var contentList: MutableList<IHasId> = mutableListOf()
    var contentPage = 1
    var totalPage = 1
    var lastQuery: String = ""

    /**
     * Call this before a new query so results start again at page 1 instead of being added to the
     * previous query's list. totalPage and lastQuery are not reset.
     */
    fun resetMetaData() {
        contentPage = 1
        contentList.clear()
    }

    /**
     * lastQuery keeps the untrimmed text, while the trimmed text is what gets sent.
     */
    fun searchItems(text: String) {
        lastQuery = text
        shopRepository.searchItems(profile, providerId, contentPage, text.trim(), object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                this@SearchProductPresenter.isContentLoadingNow = true
                // The first page swaps the whole screen to a loading state. Later pages show only
                // the inline loading indicator, so items already loaded stay visible.
                if (contentPage == 1) {
                    viewState.showScreenState(ScreenState.Loading)
                } else {
                    viewState.showLoading(true)
                }
            }

            override fun onPostExecute() {
                this@SearchProductPresenter.isContentLoadingNow = false
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }

            override fun onSuccess(response: List<Any>, meta: BaseMeta?) {
                // Without meta or lastPage, totalPage falls back to the current page. For example,
                // contentPage 3 gives totalPage 3, so no further page is implied.
                totalPage = meta?.lastPage?.toInt() ?: contentPage

                // Null when the response holds anything but product items
                @Suppress("UNCHECKED_CAST")
                val productItems = (if (response.all { it is ProductItem }) response else null) as List<ProductItem>?

                val productList = productItemToProductMapper.responseToCachedList(productItems!!)

                productList.forEach { product ->
                    product.providerId = providerId
                    val productPhotoList = mutableListOf<ProductPhoto>()
                    // Old images are removed first so the stored set matches this response. Each
                    // image is then stored with its index as sort, so the first URL gets sort 0
                    // and also becomes product.photo.
                    shopRepository.deleteProductImages(product)
                    product.images.forEachIndexed { index, photo ->
                        val productPhoto = ProductPhoto(product.productId, product.sectionId!!, photo).apply {
                            sort = index
                        }
                        productPhotoList.add(productPhoto)
                        shopRepository.upsertProductImage(product, productPhoto)
                    }
                    if (productPhotoList.isNotEmpty()) product.photo = productPhotoList[0].url

                    // Only a product already stored locally gets its cart count for the current
                    // tariff; a new product keeps the count the mapper gave it.
                    if (shopRepository.getProduct(product.productId) != null) {
                        product.count = shopRepository.getCartItemCount(product.productId, tariff.tariffId)
                    }

                    shopRepository.upsertProduct(product)
                    product.typesList.forEach { type -> shopRepository.upsertProductType(type) }
                    product.propertyList.forEach { property -> shopRepository.insertProductProperty(property) }
                    product.remaindersList.forEach { remainders -> shopRepository.upsertProductRemainders(remainders) }
                }

                // Products are appended, so a later page adds to earlier ones. An empty page
                // replaces the screen with the empty-list error even if earlier pages were shown.
                if (productList.isNotEmpty()) {
                    contentList.addAll(productList)
                    viewState.showContent(contentList)
                } else {
                    viewState.showScreenState(ScreenState.Error(context.getString(R.string.empty_list)))
                }
            }
        })
    }


    /**
     * Builds a new cart item with quantity 0. It is raised to 1 and saved only if remainders allow
     * it; otherwise the view is just refreshed with the unchanged product.
     */
    fun insertCartItemFromCatalog(product: Product) {
        val item = CartItem().apply {
            productName = product.name
            productId = product.productId
            providerId = product.providerId
            sort = 0
            typeId = product.typeId!!
            typeName = product.typeName
            tariffId = this@SearchProductPresenter.tariff.tariffId
            sectionId = product.sectionId!!
            quantity = 0

            // A missing type cost is stored as 0.00. The discount price is formatted from the
            // parsed discount cost, which is null when the cost is absent or not numeric.
            price = product.typeCost ?: "0.00"
            priceWithDiscount = RoundUtils.formatPrice(product.typeCostDiscount?.toDoubleOrNull(), true)

            additiveCost = "0.00"
            additiveIds = ""
        }

        // Quantity is still 0 here, so the check passes whenever the stored remainder count is
        // above 0.
        if (isRemaindersAvailable(item, true)) {
            item.apply { quantity += 1 }

            ProductType(item.typeId, item.typeName ?: "", item.price, item.priceWithDiscount, product.typeDescription ?: "").apply {
                productId = product.productId
                // The count is read before insertCartItem, so it does not yet include the new
                // item; adding 1 covers it. For example, a stored count of 2 gives 3.
                product.count = getProductCount(item.productId) + 1
                shopRepository.upsertProductType(this)
            }

            shopRepository.insertCartItem(item)

        }

        viewState.showUpdatedProduct(product)
    }

    /**
     * On a positive shift, an increase is allowed only while the item's quantity is below the
     * remainder count stored for that product, type and address. For example, quantity 4 with 5
     * remaining passes, but quantity 5 does not. A missing remainder record, a null address or a
     * negative shift all allow the change.
     */
    private fun isRemaindersAvailable(cartItem: CartItem, isPositiveShift: Boolean): Boolean {
        if (isPositiveShift) {
            if (order.providerAddressId != null) {
                val productRemainders = shopRepository.getProductRemainders(cartItem.productId, order.providerAddressId!!, cartItem.typeId)
                return productRemainders?.let { remainders ->
                    cartItem.quantity < remainders.count
                } ?: true
            } else {
                Timber.e("Provider address id is null")
            }
        }
        return true
    }

    /**
     * An existing cart item is checked against remainders; otherwise general stock at the order's
     * address decides, and without providerAddressId the product is treated as available.
     */
    fun isRemaindersAvailable(product: Product): Boolean {
        return findCartItem(product.productId)?.let { cartItem ->
            isRemaindersAvailable(cartItem, true)
        } ?: isProductInStock(product)
    }

    /**
     * When the order has no address, stock is not checked and the product counts as in stock.
     */
    fun isProductInStock(product: Product): Boolean {
        return order.providerAddressId?.let { addressId ->
            shopRepository.isProductOnStock(product.productId, addressId)
        } ?: true
    }

    /**
     * Changes the existing cart item by one, up or down; nothing happens if the product has no
     * cart item. Prices are refreshed from the stored product type, except for the cutlery item.
     */
    fun updateQuantity(product: Product, isPositiveShift: Boolean) {
        val sign = if (isPositiveShift) 1 else -1
        findCartItem(product.productId)?.let { item ->
            if (item.productId != "cutlery") {
                getProductType(item.productId, item.typeId)?.let { productType ->
                    item.price = getTypeCost(productType).toString()
                    item.priceWithDiscount = RoundUtils.formatPrice(productType.costWithDiscount?.toDoubleOrNull(), true)
                }
            }
            // The count is taken from the old quantity plus the sign, so it matches the item after
            // the change. For example, quantity 2 with a negative shift gives 1 for both.
            product.count = item.quantity + sign
            item.apply { quantity += sign }
            shopRepository.updateCartItem(item)
            viewState.showUpdatedProduct(product)
        }
    }

    fun getProductCount(productId: String): Int {
        return shopRepository.getProductCount(productId)
    }

    fun getProductType(productId: String, typeId: String): ProductType? {
        return shopRepository.getProductType(productId, typeId)
    }

    /**
     * A discount cost that is null or exactly 0.00 means no discount, so the regular cost is used.
     * For example, cost 10.00 with discount 8.50 yields 8.5.
     */
    private fun getTypeCost(productType: ProductType): Double {
        return if (productType.costWithDiscount != null && productType.costWithDiscount != "0.00") {
            (productType.costWithDiscount ?: "0.00").toDouble()
        } else {
            productType.cost.toDouble()
        }
    }

    /**
     * These cart helpers use the tariff id passed in, not the order's tariff.
     */
    fun getCart(tariffId: String): List<CartItem> {
        return shopRepository.getCartList(tariffId)
    }

    fun getSummaryCost(tariffId: String): Double {
        return shopRepository.getCartSummaryCost(tariffId)
    }

    fun clearCart(tariffId: String) {
        shopRepository.deleteCartList(tariffId)
    }

    /**
     * Cutlery is stored as a cart item whose product id is the literal cutlery.
     */
    fun findCutlery(tariffId: String): CartItem? {
        return shopRepository.getCartItem("cutlery", tariffId)
    }

    fun findProductPhotos(product: Product): List<ProductPhoto> {
        return shopRepository.getProductImages(product)
    }

    fun getCartItemCount(productId: String, tariffId: String): Int {
        return shopRepository.getCartItemCount(productId, tariffId)
    }

    /**
     * toMutableList returns a new list, so callers can change it without affecting what the
     * repository returned.
     */
    fun getCartList(tariffId: String): MutableList<CartItem> {
        return shopRepository.getCartList(tariffId).toMutableList()
    }

    fun getProvider(providerId: String): Provider? {
        return shopRepository.getProvider(providerId)
    }
}
