/*
 * Shows the cart screen and keeps it in step with a Moxy presenter taken from Koin. The presenter
 * calls back through CartView, and initVars builds the delivery-type, cart-line and
 * suggested-product lists, wiring their clicks back into the presenter. Each change to the cart or
 * delivery type reprices it twice: first locally through presenter.checkCartPrice, then by asking
 * the hosting ShopRootActivity to check the cart with the server. The server's answer comes back
 * into showReceivedCartItems, or into showError when it fails. presenter.cartList is shared with
 * the cart adapter and is replaced, not edited, at every refresh, so each replacement must be
 * followed by setItem.
 */
package com.veltalix.demorestaurant.ui.shop.cart

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProductOfferViewHolder
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.cart.list.CartItemViewHolder
import com.veltalix.demorestaurant.ui.shop.cart.list.DeliveryTypeAdapter
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

/**
 * The cart (nav_cart): delivery types, cart lines with +/- buttons, suggested products and the
 * cart price. The price the server computes comes through ShopRootActivity.checkCart and back in
 * showReceivedCartItems.
 */
class CartFragment : MvpAppCompatFragment(R.layout.fragment_shop_cart), CartView {

    /**
     * Created through moxyPresenter, so Moxy keeps this one presenter instance while the fragment
     * is recreated, and the view callbacks reach whichever fragment is attached at the time.
     */
    val presenter: CartPresenter by moxyPresenter { getKoin().get<CartPresenter>() }

    /**
     * All three adapters stay null until initVars runs. Every later use goes through ?., so a view
     * callback that arrives earlier simply does nothing.
     */
    private var cartAdapter: BaseItemsAdapter? = null
    private var offerAdapter: BaseItemsAdapter? = null
    private var deliveryTypeAdapter: DeliveryTypeAdapter? = null
    /**
     * Stays null when the profile is null; the delivery-type adapter then gets "" and the cart
     * lines get null.
     */
    private var currency: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called only after super has laid out the view, because the callbacks it leads to use
        // requireView.
        presenter.init()
    }

    /**
     * The cast throws if this fragment is hosted by any other activity.
     */
    private fun shopRoot() = activity as ShopRootActivity

    override fun initVars(profile: Profile?, tariff: Tariff?, order: Order?, provider: Provider?, typeList: List<Pair<Boolean, DeliveryType>>?) {
        currency = profile?.let { BusinessUtils.getCurrencySymbol(requireContext(), it.balanceCurrency) }

        // A null type list starts the adapter empty rather than failing.
        deliveryTypeAdapter = DeliveryTypeAdapter(currency ?: "", typeList ?: emptyList(), object : DeliveryTypeAdapter.DeliveryTypeListener {
            override fun onItemClick(type: DeliveryType) {
                // The choice is stored in the presenter first, so the list it hands back already
                // marks the new type before the server check for that type starts.
                presenter.updateDeliveryType(type)
                deliveryTypeAdapter?.setItems(presenter.getTypeList())
                shopRoot().checkCart(BusinessUtils.getDeliveryTypeString(type))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_delivery_type).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = deliveryTypeAdapter
        }

        // The adapter starts with the list instance the presenter holds now; later refreshes
        // replace presenter.cartList and push it again with setItem.
        cartAdapter = BaseItemsAdapter(presenter.cartList, object : CartItemViewHolder.OnCartItemClick {
            override fun onItemClick(item: IHasId) {}
            // The presenter decides and returns the result; KEY_PLUS adds one, and any other
            // action takes one away.
            override fun onKeyPressed(cartItem: CartItem, action: AdapterKeyAction): Boolean =
                presenter.updateQuantity(cartItem, action == AdapterKeyAction.KEY_PLUS)
            override fun onCartClickedClick(cartItem: CartItem, index: Int) {}
            override fun isAllowToAddQuantity(cartItem: CartItem): Boolean = presenter.isRemaindersAvailable(cartItem, true)
            override fun getProduct(productId: String): Product? = presenter.getProduct(productId)
            override fun getProductTypeName(productId: String, typeIdArr: String?): String? =
                typeIdArr?.let { presenter.getProductTypeName(productId, it) }
            override fun getCheckedAdditiveNames(productId: String, tariffId: String, sectionId: String?): String? =
                sectionId?.let { presenter.getCheckedAdditiveNames(productId, tariffId, it).joinToString(", ") }
            override fun getAdditiveCost(productId: String, tariffId: String, sectionId: String?): Double =
                sectionId?.let { presenter.getCheckedAdditiveCost(productId, tariffId, it) } ?: 0.0
            override fun getCurrency(): String? = currency
        })
        requireView().findViewById<RecyclerView>(R.id.rv_cart).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = cartAdapter
        }

        offerAdapter = BaseItemsAdapter(presenter.offerList, object : ProductOfferViewHolder.ProductCatalogListener {
            // These getters read the presenter and the field at each access, so the offer holders
            // see a provider, profile or currency that is set after the adapter was built.
            override val provider: Provider? get() = this@CartFragment.presenter.provider
            override val currency: String? get() = this@CartFragment.currency
            override val profile: Profile? get() = this@CartFragment.presenter.profile
            // Adding more of a suggested product is allowed exactly when the presenter reports it
            // in stock.
            override fun isAllowToAddQuantity(product: Product): Boolean = presenter.isProductInStock(product)
            override fun isProductInStock(product: Product): Boolean = presenter.isProductInStock(product)
            override fun onItemClick(item: IHasId) {
                // The cast assumes every item in the offer list is a Product; any other IHasId
                // here would throw.
                presenter.insertCartItemFromCatalog(item as Product)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_offers).apply {
            // The suggestions scroll horizontally, unlike the other two lists.
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = offerAdapter
        }

        // The local price is shown at once. The server check follows with an empty delivery type
        // string, and its answer arrives later in showReceivedCartItems.
        presenter.checkCartPrice()
        shopRoot().checkCart("")
    }

    /**
     * Copies the price and area limits into the delivery-type adapter and redraws the whole list,
     * since every type's enabled state may depend on them.
     */
    override fun configDeliveryTypeAdapter(isExceedsMinimumPrice: Boolean, minPrice: Double, addressIsInCity: Boolean, summaryCost: Double, buttonState: String?) {
        deliveryTypeAdapter?.run {
            this.isExceedsMinimumPrice = isExceedsMinimumPrice
            minCost = minPrice
            this.addressIsInCity = addressIsInCity
            currentCost = summaryCost
            notifyDataSetChanged()
        }
        showButtonState(buttonState)
    }

    override fun showButtonState(buttonState: String?) {
        // A null state leaves the activity's current button state as it is.
        buttonState?.let { shopRoot().showState(it) }
    }

    override fun showDeliveryCost(cost: Double) {
        deliveryTypeAdapter?.run {
            deliveryCost = cost
            notifyDataSetChanged()
        }
    }

    override fun showUpdatedCartItem(cartItem: CartItem?) {
        // A line taken down to zero leaves the cart.
        if (cartItem != null && cartItem.quantity <= 0) presenter.deleteCartItem(cartItem)
        // Runs for a null item too, so the list is always reread from the presenter.
        updateProductList()
    }

    override fun updateProductList() {
        // Rebuilds the lines from the presenter for the current tariff; presenter.tariff must be
        // set by now.
        val cartList = presenter.getCartList(presenter.tariff.tariffId)
        // The presenter gets its own mutable copy, separate from the list handed to the adapter.
        presenter.cartList = cartList.toMutableList()
        cartAdapter?.setItem(cartList)
        // An empty cart skips both price checks and puts the activity into the "EMPTY_CART" state.
        // Otherwise the cart is priced locally and then sent to the server.
        if (cartList.isEmpty()) {
            showEmptyState()
            shopRoot().showState("EMPTY_CART")
        } else {
            presenter.checkCartPrice()
            shopRoot().checkCart("")
        }
    }

    override fun showProductOfferList(offerList: List<IHasId>?) {
        // A null list counts as empty, and the title is hidden or shown together with the list.
        val list = offerList ?: emptyList()
        offerAdapter?.setItem(list)
        val visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.tv_offers_title).visibility = visibility
        requireView().findViewById<View>(R.id.rv_offers).visibility = visibility
    }

    override fun showCartPrice(priceFromDb: String?, totalPrice: String?, currency: String?) {
        // The server total takes precedence over the stored price. For example, totalPrice null,
        // priceFromDb "450" and currency "₽" give "450 ₽".
        requireView().findViewById<TextView>(R.id.tv_cart_price).text = "${totalPrice ?: priceFromDb} ${currency ?: ""}"
    }

    override fun addCutleryIntoCartList(cartItem: CartItem?) {
        // The cutlery line itself is not used; the whole list is reread from the presenter.
        updateProductList()
    }

    override fun showEmptyState() {
        requireView().findViewById<View>(R.id.l_cart_content).visibility = View.GONE
        requireView().findViewById<View>(R.id.tv_empty_cart).visibility = View.VISIBLE
    }

    /**
     * The server price of the cart (ShopRootActivity.showReceivedCartItems): the total, the
     * delivery cost of the chosen type, and the cart as the server left it. The list shows
     * [cartList] (lines the server took out are gone, lines it added are there; none left shows
     * the empty state), and a snackbar tells when [removedData] reports lines short of stock.
     */
    fun showReceivedCartItems(
        cartList: List<CartItem>,
        summaryCost: Double,
        summaryCostNoDiscount: Double?,
        deliveryCost: Double,
        deliveryType: String,
        discount: String?,
        comment: String?,
        removedData: List<Triple<Boolean, String, String>>
    ) {
        // The server's list replaces the local one, so lines it removed or added appear here
        // without a local merge.
        presenter.cartList = cartList.toMutableList()
        cartAdapter?.setItem(cartList)
        showFragmentState(cartList.isEmpty())
        // Any entry in removedData brings up the snackbar; what the entries hold is not read here.
        if (removedData.isNotEmpty()) UiUtils.showSnackBar(getString(R.string.required_cart_changed_by_remainders), requireActivity())
        // The server total is stored before checkCartPrice so that this call, and checkMinOrderSum
        // after it, work from the server's figures.
        presenter.summaryCost = summaryCost
        presenter.updateDeliveryCost(deliveryCost)
        presenter.checkCartPrice()
        presenter.checkMinOrderSum()
    }

    /** The server could not price the cart: the locally computed price is shown. */
    fun showError() {
        // Clearing the server total leaves checkCartPrice only the local figures to show.
        presenter.summaryCost = null
        presenter.checkCartPrice()
    }

    fun showFragmentState(isEmpty: Boolean) {
        // Only an empty cart changes the view; a non-empty one leaves the visibility as it is.
        if (isEmpty) showEmptyState()
    }
}
