/*
 * Runs a product dialog. It loads a product, or builds a cutlery item priced from the provider's
 * cutlery cost, and matches it against cart rows for the same tariff. It keeps one editable
 * CartItem in step with type selection, additives and quantity. Control runs from init to
 * requestProduct, which fetches and stores images, types, additives and remainders, and then to
 * handleProduct. After that, view callbacks change the shared cartItem, quantity, additiveCost and
 * checkedAdditiveS fields and redraw the cost, the quantity and the button state. init must run
 * first, and cartItem exists only once handleProduct has run.
 */
package com.veltalix.demorestaurant.ui.shop.product

import android.content.Context
import android.os.Bundle

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItemResult
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.ProviderItemResultToProductMapper
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

import timber.log.Timber

/**
 * Moxy presenter: every view update goes through viewState, and the lateinit id fields and profile
 * are filled only by init.
 */
class ProductDialogPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    val providerItemResultToProductMapper: ProviderItemResultToProductMapper
) : MvpPresenter<ProductDialogView>() {
    lateinit var product: Product
    lateinit var productId: String
    lateinit var tariffId: String
    lateinit var sectionId: String
    lateinit var providerId: String
    lateinit var profile: Profile
    private var provider: Provider? = null
    private lateinit var cartItem: CartItem
    /**
     * Cost of the checked additives for one unit. It is added to the unit price before multiplying
     * by quantity, and is reset to 0.0 when a type with no cart row is selected.
     */
    var additiveCost: Double = 0.0
    var additiveList: List<Additive> = emptyList()
    /**
     * Mirrors cartItem.quantity and starts at 1. getItemCost multiplies by this field, not by
     * cartItem.quantity.
     */
    var quantity = 1
    var currency: String? = null
    /**
     * Taken from the temporary order. While it is null, every stock check treats the product as
     * available.
     */
    private var providerAddressId: String? = null
    private var variantList: List<ProductType> = emptyList()
    /**
     * Additives currently ticked in the dialog. It is reloaded from the cart row's additiveIds or
     * replaced with an empty list whenever the edited cart item changes.
     */
    private var checkedAdditiveS: MutableList<Additive> = mutableListOf()

    /**
     * Profile, currency and providerAddressId are set before the ids are checked, so a null id
     * throws IllegalArgumentException after those fields are already filled.
     */
    fun init(productId: String?, providerId: String?, sectionId: String?, tariffId: String?) {
        profile = profileRepository.getProfile()
        currency = BusinessUtils.getCurrencySymbol(context, profile.balanceCurrency)
        providerAddressId = orderRepository.getTempOrder()?.providerAddressId
        this.productId = productId ?: throw IllegalArgumentException("Unknown product id")
        this.providerId = providerId ?: throw IllegalArgumentException("Unknown provider id")
        this.sectionId = sectionId ?: throw IllegalArgumentException("Unknown section id")
        this.tariffId = tariffId ?: throw IllegalArgumentException("Unknown tariff id")
        //Находим Supplier для получения стоимости приборов
        provider = shopRepository.getProvider(providerId)
        // The "cutlery" id skips the network. Its price is provider?.cutleryCost, which stays null
        // when shopRepository has no provider for this id.
        when (productId) {
            "cutlery" -> {
                product = Product().apply {
                    this.productId = productId
                    this.providerId = providerId
                    this.sectionId = sectionId
                    name = context.getString(R.string.cutlery)
                    price = provider?.cutleryCost
                }
                handleProduct(product)
            } else -> requestProduct()
        }

    }

    private fun requestProduct() {
        shopRepository.getProviderItem(profileRepository.getProfile(), productId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {

            }

            override fun onError(throwable: Throwable) {
                viewState.showError(context.getString(ErrorUtils.getErrorDescription(throwable)))
            }

            // On success the response is mapped and its photos, types, additives and remainders
            // are written to the repository before handleProduct draws it.
            override fun onSuccess(result: ProviderItemResult) {
                val product = providerItemResultToProductMapper.responseToCached(result)
                product.providerId = providerId
                product.sectionId = sectionId

                val productImageList = mutableListOf<ProductPhoto>()
                // Old images are removed first so that only this response's photos remain for the
                // product.
                shopRepository.deleteProductImages(product)
                var i = 0
                for (img in result.images) {
                    // sort follows the order of result.images, and the first image becomes
                    // product.photo.
                    val productImage = ProductPhoto(productId, sectionId, img!!).apply {
                        sort = i
                    }
                    productImageList.add(productImage)
                    shopRepository.upsertProductImage(product, productImage)
                    i++
                }
                if (productImageList.isNotEmpty()) {
                    product.photo = productImageList[0].url
                }

                val productRemainders = mutableListOf<ProductRemainders>()
                // Each type is written and its remainders collected. The same Additive objects are
                // then rewritten for every type with that type's id, so the last pass leaves the
                // last type's id on them.
                for (type in product.typesList) {
                    //создание типа, то есть кол-во типов\пунктов автоматически зависит, от количиства пришедших.
                    shopRepository.upsertProductType(type)
                    for (remainder in type.remaindersList) {
                        productRemainders.add(remainder)
                    }
                    for (additive in product.additiveList) {
                        additive.productId = productId
                        additive.sectionId = sectionId
                        additive.typeId = type.typeId
                        shopRepository.upsertProductAdditive(additive)

                    }
                }
                // Remainders are written only after every type has been processed.
                for (remainder in productRemainders) {
                    shopRepository.upsertProductRemainders(remainder)
                }

                shopRepository.upsertProduct(product)
                handleProduct(product)
            }

            override fun onPostExecute() {
            }

        })
    }

    /**
     * Either picks up an existing cart row for this product and tariff (any type) or builds a new
     * CartItem. It then redraws everything the dialog shows.
     */
    fun handleProduct(product: Product) {
        this.product = product
        variantList = product.typesList
        additiveList = product.additiveList
        var position = 0

        val cartItem = findCartElement(product.productId, tariffId)

        if (cartItem != null) {
            this.cartItem = cartItem
            quantity = cartItem.quantity
            additiveCost = cartItem.additiveCost.toDouble()
            // additiveIds is a stored string that is parsed into ids. Ids with no matching
            // additive in the repository are dropped.
            if (this.cartItem.additiveIds.isNotEmpty()) {
                for (id in CollectionHelper.convertStringToList(this.cartItem.additiveIds).toMutableList()) {
                    val additiveItem = shopRepository.getProductAdditive(this.cartItem.productId, this.cartItem.sectionId, id)
                    additiveItem?.let {
                        checkedAdditiveS.add(it)
                    }
                }
            } else {
                checkedAdditiveS = mutableListOf()
            }

            // For single-selection products, the variants are scanned in order and the first one
            // with its own cart row is selected. For example, with variants [A, B] and a row only
            // for B, position becomes 1 and onSelectedItemType(1) redraws the dialog.
            if (!product.isMultiSelectionProduct()) {
                for (i in variantList.indices) {
                    val type = variantList[i].typeId
                    val cartItem = shopRepository.getCartItem(product.productId, tariffId, type)
                    if (cartItem != null) {
                        this.cartItem = cartItem
                        position = i
                        val productType: ProductType? = shopRepository.getProductType(this.cartItem.typeId)

                        this.cartItem.priceWithDiscount = RoundUtils.formatPrice(
                                productType!!.costWithDiscount?.toDoubleOrNull(), true)

                        onSelectedItemType(i)
                        break
                    }
                }
            }
        } else {
            this.cartItem = CartItem().also {
                it.productName = product.name
                it.productId = product.productId
                it.providerId = product.providerId
                // Cutlery gets Int.MAX_VALUE as its sort value, while every other product gets 0.
                it.sort = if (product.productId == "cutlery") Int.MAX_VALUE else 0
                it.tariffId = tariffId
                it.sectionId = sectionId
                it.quantity = quantity
                // A multi-selection product with more than one variant starts with no type and a
                // price of "0.00" until types are chosen. Otherwise the first variant is
                // preselected, which needs a non-empty variantList.
                if (product.isMultiSelectionProduct() && variantList.size > 1) {
                    it.typeId = ""
                    it.price = "0.00"
                    it.priceWithDiscount = null
                } else {
                    val type = variantList[0]
                    it.typeId = type.typeId
                    it.typeName = type.name
                    it.price = RoundUtils.formatPrice(getTypeCost(variantList[0]))
                    it.priceWithDiscount = RoundUtils.formatPrice(type.costWithDiscount
                            ?.toDoubleOrNull(), true)
                }
                it.additiveCost = "0.00"
                it.additiveIds = ""
            }
            checkedAdditiveS = mutableListOf()
        }

        // Additives are passed to the view with typeId cleared to "".
        val additiveViewItems = mutableListOf<Additive>()
        if (checkedAdditiveS.isNotEmpty()) {
            for (item in checkedAdditiveS) {
                item.typeId = ""
                additiveViewItems.add(item)
            }
        }
        enableButton()
        viewState.showQuantity(quantity)
        viewState.showProduct(product,
                provider?.imageFormat ?: "rectangle", this.cartItem,
                currency ?: profile.balanceCurrency)
        // The last argument is true only when the cart item has a non-zero id.
        viewState.showCartItem(this.cartItem, position, this.cartItem.id != 0L)
        viewState.showAdditives(additiveViewItems)
        viewState.setCheckListener(product)
        viewState.changeQuantityState(isMinusButtonEnabled(), isPlusButtonEnabled())
        // The second value is null when no selected type has a discount price; see
        // getItemCostNoDiscount.
        viewState.showCost(getItemCost(), getItemCostNoDiscount(getTypeList(this.cartItem.typeId)))
    }

    /**
     * Joins the chosen types into one cart item: ids are joined with "," and names with ", ". For
     * example, t1 "Cheese" and t2 "Ham" give typeId "t1,t2" and typeName "Cheese, Ham". It returns
     * the updated item.
     */
    fun calculateAndDisplayItemData(typeList: List<ProductType>): CartItem {
        var typeId = ""
        var typeName = ""
        var cost = 0.0
        for (i in typeList.indices) {
            typeId += typeList[i].typeId
            typeName += typeList[i].name
            if (i < typeList.size - 1) {
                typeId += ","
                typeName += ", "
            }
            cost += typeList[i].cost.toDouble()
        }
        val cartItem = findCartElement(product.productId, tariffId)
        // Reuses any cart row for this product and tariff. Otherwise it builds a new item that
        // carries over the current quantity and price.
        val item = cartItem ?: CartItem(product.productId, typeId, product.name,
                typeName, emptyList(), this.cartItem.quantity,
                this.cartItem.price, product.providerId)
        this.cartItem = item
        quantity = this.cartItem.quantity
        this.cartItem.typeId = typeId
        this.cartItem.tariffId = tariffId
        this.cartItem.quantity = quantity
        this.cartItem.sectionId = sectionId
        this.cartItem.additiveCost = additiveCost.toString()
        // The price becomes the sum of the repository cost of every chosen type.
        this.cartItem.price = getTypeCost(typeList).toString()

        val additiveViewItems = mutableListOf<Additive>()
        if (checkedAdditiveS.isNotEmpty()) {
            for (item in checkedAdditiveS) {
                item.typeId = ""
                additiveViewItems.add(item)
            }
        }
        enableButton()
        viewState.showQuantity(quantity)
        viewState.showAdditives(additiveViewItems)
        viewState.changeQuantityState(isMinusButtonEnabled(), isPlusButtonEnabled())
        viewState.showCost(getItemCost(), getItemCostNoDiscount(getTypeList(this.cartItem.typeId)))
        return this.cartItem
    }

    /**
     * Looks for a cart row with exactly this type. If one exists, its quantity, additives and
     * additive cost are adopted. Otherwise the dialog resets to quantity 1 with no additives.
     */
    fun onSelectedItemType(index: Int) {
        val type = variantList[index]
        //найти
        val cartItem = findCartElement(type.productId!!, tariffId, type.typeId)

        if (cartItem != null) {
            cartItem.typeId = type.typeId
            cartItem.typeName = type.name
            this.quantity = cartItem.quantity
            // additiveCost is recomputed from the row's stored ids through getAdditiveCost rather
            // than read from cartItem.additiveCost.
            additiveCost = getAdditiveCost(cartItem.productId,
                    CollectionHelper.convertStringToList(cartItem.additiveIds))
            checkedAdditiveS.clear()

            if (cartItem.additiveIds.isNotEmpty()) {
                for (additiveId in CollectionHelper.convertStringToList(cartItem.additiveIds).toMutableList()) {
                    val additiveItem = shopRepository.getProductAdditive(this.cartItem.productId, this.cartItem.sectionId, additiveId)
                    additiveItem?.let {
                        checkedAdditiveS.add(it)
                    }
                }
            }
            cartItem.price = getTypeCost(cartItem.typeId).toString()
            this.cartItem = cartItem
        } else {
            this.quantity = 1
            this.additiveCost = 0.0
            this.checkedAdditiveS = mutableListOf()

            this.cartItem = CartItem().also {
                it.additiveIds = ""
                it.price = getTypeCost(variantList[index]).toString()
                it.additiveCost = additiveCost.toString()
                it.productId = product.productId
                it.providerId = product.providerId
                it.productName = product.name
                it.tariffId = tariffId
                it.typeId = type.typeId
                it.typeName = type.name
                it.sectionId = sectionId
                it.quantity = quantity
            }
        }
        val additiveViewItems = mutableListOf<Additive>()
        if (checkedAdditiveS.isNotEmpty()) {
            for (i in checkedAdditiveS) {
                i.typeId = ""
                additiveViewItems.add(i)
            }
        }
        enableButton()
        viewState.showQuantity(quantity)
        viewState.showAdditives(additiveViewItems)

        viewState.showCartItem(this.cartItem, index, this.cartItem.id != 0L)
        viewState.changeQuantityState(isMinusButtonEnabled(), isPlusButtonEnabled())
        viewState.showCost(getItemCost(), getItemCostNoDiscount(getTypeList(this.cartItem.typeId)))
    }

    fun getType(typeId: String): ProductType {
        return shopRepository.getProductType(typeId)!!
    }

    /**
     * Parses comma-separated type ids and sums their costs, and unknown ids add nothing. For
     * example, "t1,t2" with costs 100 and 50 gives 150.0.
     */
    private fun getTypeCost(typeIds: String): Double {
        var cost = 0.0
        for (typeId in CollectionHelper.convertStringToList(typeIds)) {
            val productType = shopRepository.getProductType(typeId)
            productType?.let { cost += getTypeCost(it) }
        }
        return cost
    }

    private fun getTypeCost(type: ProductType): Double {
        return shopRepository.getTypeCost(type)
    }

    private fun getTypeCost(list: List<ProductType>): Double {
        var cost = 0.0
        for (type in list) {
            cost += getTypeCost(type)
        }
        return cost
    }

    /**
     * Keeps only the types that are found in the repository and are in stock, meaning they have no
     * remainder record or a count above 0.
     */
    fun getTypeListWithRemainders(typeIds: String): List<ProductType> {
        val typeList = ArrayList<ProductType>()
        for (typeId in CollectionHelper.convertStringToList(typeIds)) {
            if (isProductTypeOnStock(productId, typeId)) {
                val productType = shopRepository.getProductType(typeId)
                productType?.let { typeList.add(it) }
            }
        }
        return typeList
    }

    /**
     * Same parsing as getTypeListWithRemainders but with no stock filter. Cost calculations use
     * this list.
     */
    private fun getTypeList(typeIds: String): List<ProductType> {
        val typeList = ArrayList<ProductType>()
        for (typeId in CollectionHelper.convertStringToList(typeIds)) {
            val productType = shopRepository.getProductType(typeId)
            if (productType != null) {
                typeList.add(productType)
            }
        }
        return typeList
    }

    fun getProductImages(product: Product): List<ProductPhoto> {
        return shopRepository.getProductImages(product)
    }

    /**
     * Does nothing when the additive id is unknown. contains and remove rely on Additive equality.
     */
    fun onAdditiveChecked(additiveId: String, isChecked: Boolean) {
        val additive = shopRepository.getProductAdditive(productId, sectionId, additiveId)
        if (additive != null) {
            if (isChecked) {
                if (!checkedAdditiveS.contains(additive)) {
                    checkedAdditiveS.add(additive)
                }
            } else {
                checkedAdditiveS.remove(additive)
            }

            // additiveCost is rebuilt from scratch by re-reading each checked additive. For
            // example, two ticked additives costing 20.0 and 15.5 give 35.5.
            additiveCost = 0.0
            val additiveViewItems = mutableListOf<Additive>()
            val ids = mutableListOf<String>()
            for (item in checkedAdditiveS) {
                val additiveItem = shopRepository.getProductAdditive(productId, sectionId, item.additiveId)
                additiveItem?.let {
                    additiveItem.typeId = ""
                    additiveViewItems.add(additiveItem)
                    ids.add(additiveItem.additiveId)
                    additiveCost += additiveItem.cost.toDouble()
                }
            }
            // An empty selection stores "", which is the same value handleProduct and
            // onSelectedItemType test with isNotEmpty.
            cartItem.additiveIds = if (ids.isNotEmpty()) {
                CollectionHelper.convertListToString(ids, false)
            } else {
                ""
            }
            cartItem.price = RoundUtils.formatPrice(getTypeCost(cartItem.typeId))
            cartItem.additiveCost = additiveCost.toString()
            viewState.showCost(getItemCost(), getItemCostNoDiscount(getTypeList(cartItem.typeId)))
            enableButton()
        }
    }

    /**
     * Checks the current cartItem against stock. It is in stock when there is no address, no
     * remainder record, or quantity <= count. For example, quantity 3 with count 3 is in stock.
     */
    private fun isProductTypeOnStock(): Boolean {
        val inStock: Boolean
        if (providerAddressId != null) {
            val productRemainders = shopRepository.getProductRemainders(cartItem.productId, providerAddressId!!,
                    cartItem.typeId)
            inStock = if (productRemainders == null) {
                true
            } else {
                cartItem.quantity <= productRemainders.count
            }
        } else {
            Timber.e("Provider address id is null")
            inStock = true
        }
        return inStock
    }

    /**
     * Per-type availability: it needs a count above 0 and ignores the quantity.
     */
    private fun isProductTypeOnStock(productId: String, typeId: String): Boolean {
        var inStock = true
        if (providerAddressId != null) {
            val productRemainders = shopRepository.getProductRemainders(productId, providerAddressId!!, typeId)
            if (productRemainders != null) {
                inStock = productRemainders.count > 0
            }
        }
        return inStock
    }

    /**
     * Same rule as the no-argument isProductTypeOnStock, but for a given cart item and type, and
     * without logging.
     */
    fun isRemaindersAvailable(cartItem: CartItem, typeId: String): Boolean {
        if (providerAddressId != null) {
            val productRemainders = shopRepository.getProductRemainders(cartItem.productId,
                    providerAddressId!!,
                    typeId)
            if (productRemainders != null) {
                return cartItem.quantity <= productRemainders.count
            }
        }
        return true
    }

    /**
     * A positive value updates both quantity fields. Zero removes the stored row for this product
     * and tariff and sends a remove_from_cart event.
     */
    fun changeQuantity(quantity: Int) {
        if (quantity > 0) {
            this.quantity = quantity
            cartItem.quantity = quantity
        }
        if (quantity == 0) {
            val cartItem = findCartElement(productId, tariffId)
            if (cartItem != null) {

                // Событие аналитики об удалении из корзины
                val bundle = Bundle()
                bundle.putString("name", shopRepository.getProduct(productId)?.name ?: "empty")
                // Total for analytics is (unit price + additive cost) × quantity. For example,
                // (120 + 30) × 2 gives "300.0".
                val price: String = ((this.cartItem.price.toDouble() + this.cartItem.additiveCost.toDouble()) * this.cartItem.quantity).toString()
                bundle.putString("price", price)
                AnalyticsHelper.pushEvent(context, "remove_from_cart", bundle)

                deleteCartItem(this.cartItem)
            }
        } else {
            // Cutlery keeps the product's fixed price. Other products reprice from their type cost
            // and discount on every change.
            if (cartItem.productId == "cutlery")
                cartItem.price = product.price ?: "0.0"
            else {
                cartItem.price = getTypeCost(cartItem.typeId).toString()
                cartItem.priceWithDiscount = RoundUtils.formatPrice(shopRepository.getProductType(cartItem.typeId)
                        ?.costWithDiscount?.toDoubleOrNull(), true)
            }

            cartItem.quantity = quantity
            viewState.changeQuantityState(isMinusButtonEnabled(), isPlusButtonEnabled())
            // Cutlery never shows a price without discount.
            val itemCostNoDiscount = if (productId != "cutlery") getItemCostNoDiscount(getTypeList(cartItem.typeId)) else null
            viewState.showCost(getItemCost(), itemCostNoDiscount)
            this.viewState.showQuantity(quantity)
        }
        enableButton()
    }

    /**
     * Sets the label and enabled state of the main button from stock, the cart row for the current
     * typeId string, and the multi-selection limits.
     */
    private fun enableButton() {
        var text: String
        var activateButton: Boolean
        val cartItemCheck = shopRepository.getCartItem(productId, tariffId, cartItem.typeId)
        val multiType = CollectionHelper.convertStringToList(cartItem.typeId)
        val typeCount = multiType.size

        if (isProductTypeOnStock()) {
            if (cartItemCheck == null) {
                activateButton = if (product.isMultiSelectionProduct()) {
                    // For example, with countMin 1 and countMax 3, typeId "a,b" counts 2 types and
                    // enables the button.
                    typeCount >= product.countMin && typeCount <= product.countMax
                } else {
                    true
                }
                text = context.getString(R.string.add_to_cart)
            } else {
                // Если в корзине уже такой же товар с таким количеством
                if (cartItem.quantity == cartItemCheck.quantity) {
                    // Если добавлены одинаковые добавки
                    if (cartItem.additiveIds == cartItemCheck.additiveIds) {
                        // An unchanged row (same quantity and same additiveIds) disables the
                        // button and stops here.
                        text = context.getString(R.string.already_added)
                        viewState.showControlButton(false, text)
                        return
                    }
                }
                text = context.getString(R.string.button_save)
                activateButton = if (product.isMultiSelectionProduct()) {
                    typeCount >= product.countMin && typeCount <= product.countMax
                } else {
                    true
                }
            }
        } else {
            // Out of stock always disables the button, whether or not a cart row exists.
            activateButton = false
            text = context.getString(R.string.absent)
        }

        viewState.showControlButton(activateButton, text)
    }

    /**
     * Computes (price + additiveCost) × quantity. For example, price "120.00", additives 30 and
     * quantity 2 give 300.0. price must parse as a Double.
     */
    private fun getItemCost(): Double {
        var cost = cartItem.price.toDouble()
        cost += additiveCost
        cost *= quantity.toDouble()
        return cost
    }

    /**
     * Returns null unless at least one type has a costWithDiscount. Otherwise it sums the base
     * costs. For example, costs 100 and 50 with additives 10 and quantity 2 give 320.0.
     */
    private fun getItemCostNoDiscount(productTypeList: List<ProductType>): Double? {
        var costNoDiscount = 0.0
        var isDiscount = false
        productTypeList.forEach {
            if (it.costWithDiscount != null) isDiscount = true
            costNoDiscount += it.cost.toDouble()
        }

        return if (isDiscount) {
            (costNoDiscount + additiveCost) * quantity.toDouble()
        } else {
            null
        }
    }

    /**
     * When the row is already in the cart, minus stays enabled, so quantity can reach zero, which
     * changeQuantity treats as removal. A new item cannot go below 1.
     */
    private fun isMinusButtonEnabled(): Boolean {
        val cartItem = shopRepository.getCartItem(productId, tariffId, cartItem.typeId)
        return if (cartItem == null) {
            this.cartItem.quantity > 1
        } else {
            true
        }
    }

    /**
     * Plus is enabled while quantity is below the remainder count. For example, count 5 and
     * quantity 5 disables it. With no address or no record it is always enabled.
     */
    private fun isPlusButtonEnabled(): Boolean {
        if (providerAddressId == null) {
            return true
        }
        val productRemainders = shopRepository.getProductRemainders(cartItem.productId, providerAddressId!!, cartItem.typeId)
                ?: return true
        return cartItem.quantity < productRemainders.count
    }

    /**
     * The cart write is launched asynchronously, so the analytics event below is pushed without
     * waiting for it. An edit sends edit_product, and a new item sends add_to_cart with "name,
     * type" as its name.
     */
    fun saveItem(isEditItem: Boolean) {
        upsertCartItem(cartItem)
        // Событие аналитики о добавлении или изменении товара
        val bundle = Bundle()
        if (isEditItem) {
            bundle.putString("name", cartItem.productName)
            if (cartItem.productId != "cutlery") {
                bundle.putString("type", cartItem.typeName)
            }
            bundle.putInt("quantity", cartItem.quantity)
            val price: String = ((this.cartItem.price.toDouble() + this.cartItem.additiveCost.toDouble()) * this.cartItem.quantity).toString()
            bundle.putString("price", price)
            AnalyticsHelper.pushEvent(context, "edit_product", bundle)
        } else {
            bundle.putString("name", "${cartItem.productName}, ${cartItem.typeName}")
            bundle.putInt("quantity", quantity)

            val price: String = ((this.cartItem.price.toDouble() + this.cartItem.additiveCost.toDouble()) * this.cartItem.quantity).toString()
            bundle.putString("price", price)


            AnalyticsHelper.pushEvent(context, "add_to_cart", bundle)
        }
    }

    /**
     * The write runs on Dispatchers.IO; the cart item count is read and sent to the view only
     * after this write has finished.
     */
    private fun upsertCartItem(cartItem: CartItem) {
        presenterScope.launch(Dispatchers.IO) {
            shopRepository.upsertCartItem(cartItem)
            // Records the quantity under the presenter's productId and providerId, not the cart
            // item's.
            shopRepository.setProductCount(productId, providerId, cartItem.quantity)
            withContext(Dispatchers.Main) {
                viewState.onUpdatedProduct(false, true, true,
                        shopRepository.getCartItemCount(cartItem.productId, cartItem.tariffId!!))
            }
        }
    }

    /**
     * Removes the whole cart through the repository, not only this product.
     */
    fun clearCartList() {
        shopRepository.deleteCartList()
    }

    private fun findCartElement(productId: String, tariffId: String, typeId: String): CartItem? {
        return shopRepository.getCartItem(productId, tariffId, typeId)
    }

    private fun findCartElement(productId: String, tariffId: String): CartItem? {
        return shopRepository.getCartItem(productId, tariffId)
    }

    private fun deleteCartItem(cartItem: CartItem) {
        shopRepository.deleteCartItem(cartItem.id)
    }

    /**
     * True when the tariff's cart is empty or its first row has this provider. Only the first row
     * is compared.
     */
    fun isSameProvider(providerId: String, tariffId: String): Boolean {
        return (shopRepository.getCartList(tariffId).isEmpty()
                || shopRepository.getCartList(tariffId)[0].providerId == providerId)
    }

    /**
     * Sums the cost of the given additive ids under the presenter's sectionId, and ids with no
     * match are skipped.
     */
    private fun getAdditiveCost(productId: String, additives: List<String>): Double {
        var cost = 0.0
        for (additive in additives) {
            val additiveItem = shopRepository.getProductAdditive(productId, sectionId, additive)
            additiveItem?.let { cost += additiveItem.cost.toDouble() }
        }
        return cost
    }

}
