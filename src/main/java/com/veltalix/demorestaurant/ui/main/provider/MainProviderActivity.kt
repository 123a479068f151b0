/*
 * Home activity of the shop build; it renders what MainProviderPresenter pushes through
 * MainProviderView. The content list is one grid adapter fed by four slices kept here: banners,
 * news, specialisations, and a main slice of providers, sections or products. refreshContent joins
 * them in that order, so a position in the main slice is offset by the sizes of the first three.
 * onCreate wires the lists and buttons, starts the presenter's init and screen-session jobs, and
 * runs the location setup once both jobs have ended and the order exists. Item taps go through
 * contentListener to the presenter, the shop, the product dialog or the search screen.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.mistory.mistoryview.data.entity.MiUserStoryModel
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.StoryItem
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.shop.search.FakeSearchButton
import com.veltalix.demorestaurant.services.LocationService
import com.veltalix.demorestaurant.ui.base.AdapterKeyAction
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.product_filter.ProductFilterDialog
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogProductViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderCatalogSectionLargeViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.ProviderItemViewHolder
import com.veltalix.demorestaurant.ui.main.provider.list.holder.StoryViewHolder
import com.veltalix.demorestaurant.ui.main.taxi.SideMenuActivity
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogFragment
import com.veltalix.demorestaurant.ui.shop.search_items.SearchProductActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.sensor.LocationListenerMgr
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

/**
 * Home screen of the shop build (first-screen setting "shop"): the delivery address on top,
 * stories, banners and news, specialisations, and then providers (aggregator mode) or the
 * sections and products of the one provider; the bottom bar leads to the cart. The side menu is the
 * taxi home's (SideMenuActivity).
 */
class MainProviderActivity : SideMenuActivity(R.layout.activity_main_provider), MainProviderView {

    /**
     * Created through Koin on first use and kept by Moxy, so the presenter and its fields outlive
     * a recreation of this activity.
     */
    val presenter: MainProviderPresenter by moxyPresenter { getKoin().get<MainProviderPresenter>() }

    /**
     * Holds the latest delete confirmation opened from the product list.
     */
    var confirmationDialog: ConfirmationDialog? = null
    /**
     * Its span count starts from presenter.getSpanCount and then follows configContentSpanSize.
     */
    var layoutManagerContent: GridLayoutManager? = null
    var contentAdapter: BaseItemsAdapter? = null
    /**
     * Passed as is to each ProductFilterDialog opened from the filter button.
     */
    var selectedFilterItems: MutableList<Property> = mutableListOf()
    lateinit var profile: Profile

    private var storyAdapter: BaseItemsAdapter? = null
    /**
     * Source of both the story row and the story models that StoryViewHolder reads through
     * storyListener.
     */
    private var storyList: List<StoryItem> = emptyList()
    /**
     * Each of these slices is replaced whole by its setter, which then redraws the joined list.
     */
    private var bannerList: List<IHasId> = emptyList()
    private var newsList: List<IHasId> = emptyList()
    private var specializationList: List<IHasId> = emptyList()
    private var mainList: List<IHasId> = emptyList()
    /**
     * The open address dialog, checked by openAddressSelection so that a second request does not
     * stack another dialog.
     */
    private var dialogAddress: AddressShopSelectionDialog? = null

    /**
     * Registered while the activity is being constructed, because the Activity Result API needs it
     * before the activity starts; the story viewer's result is ignored.
     */
    private val storyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupSideMenu()

        layoutManagerContent = GridLayoutManager(this, presenter.getSpanCount())
        contentAdapter = BaseItemsAdapter(contentListener)
        findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = layoutManagerContent
            adapter = contentAdapter
            addItemDecoration(ProductItemDecoration(this@MainProviderActivity))
        }
        storyAdapter = BaseItemsAdapter(storyListener)
        findViewById<RecyclerView>(R.id.rv_stories).apply {
            layoutManager = LinearLayoutManager(this@MainProviderActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = storyAdapter
        }

        findViewById<View>(R.id.tv_address).setOnClickListener { openAddressSelection() }
        findViewById<View>(R.id.btn_contact).setOnClickListener {
            CallDialog(presenter.getCityContact(), false, CallReceiverSelectedListener(this))
                .show(supportFragmentManager, CallDialog::class.java.simpleName)
        }
        findViewById<View>(R.id.btn_filter).setOnClickListener {
            ProductFilterDialog(selectedFilterItems, ProductFilterSelectionListener(this))
                .show(supportFragmentManager, ProductFilterDialog::class.java.simpleName)
        }
        // The cart tab opens for the current provider, or for "0" when none is set.
        findViewById<View>(R.id.bottom_container).setOnClickListener { openShop(presenter.providerId ?: "0", R.id.nav_cart) }

        // Both calls return jobs, gathered here so setupLocation can wait for them; the
        // status-check extra defaults to false.
        val session = listOf(presenter.init(),
            presenter.resumeScreenSession(intent.getBooleanExtra("arg_checking_order_status_required", false)))
        setupLocation(session)
    }

    /**
     * With the location permission the location service runs and the screen is set up for the
     * last known device location; without it, for the current (or first) city. The service is
     * stopped once the setup is done.
     */
    private fun setupLocation(session: List<Job>) {
        // Only the fine location permission is checked; without it no service starts and latLng
        // stays null.
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        var latLng: LatLng? = null
        if (granted) {
            startService(Intent(this, LocationService::class.java))
            // Uses the last GPS fix only, with no fresh request; it is null when there is none,
            // the same as having no permission.
            latLng = (getSystemService(LOCATION_SERVICE) as android.location.LocationManager)
                .getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)
                ?.let { LatLng(it.latitude, it.longitude) }
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // The setup changes the profile that init and resumeScreenSession load, and reads the order
            // that resumeScreenSession loads or creates on another coroutine
            session.joinAll()
            // Polls every 50 ms on the IO dispatcher until the presenter reports the order
            // initialized.
            while (!presenter.isOrderInitialized()) delay(50)
            // The service is stopped only when it was started above, that is, when the permission
            // was granted.
            presenter.locationSetup(latLng, andStopLocationService = granted)
        }
    }

    fun showGPSDisabledAlertToUser() {
        // Nothing is shown while location is on; otherwise the alert offers the system location
        // settings or cancel.
        if (LocationListenerMgr.isLocationEnabled(this)) return
        AlertDialog.Builder(this)
            .setMessage(R.string.gps_disabled_message)
            .setPositiveButton(R.string.open_location_settings) { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }

    fun applyFilter(selectedTypeList: List<Property>) {
        presenter.prepareFilteredProductList(selectedTypeList)
    }

    fun openAutocompleteDialog(address: Address) {
        val dialog = AutocompleteDialog.newInstance(Bundle().apply {
            putInt("point_num_key", 0)
            // A FAKE address gives no label, so the field opens empty. user_coords is added only
            // when a current or selected address exists, and the current one wins.
            putString("point_label", if (address.useType == "FAKE") "" else address.label)
            putBoolean("show_current_location", true)
            putBoolean("show_map_selection", false)
            (presenter.currentAddress ?: presenter.selectedAddress)?.let { putStringArrayList("user_coords", arrayListOf(it.lat, it.lon)) }
        })
        dialog.listener = object : AutocompleteDialog.OnAddressSelectedListener {
            override fun onAddressSelected(address: Address, index: Int) {
                // The picked address gets the id from getNewAddressId, which also takes the
                // order's delivery type, before the presenter handles it.
                presenter.handleSelectedAddress(address, presenter.getNewAddressId(address, presenter.order.deliveryType))
            }
        }
        dialog.show(supportFragmentManager, AutocompleteDialog::class.java.simpleName)
    }

    private fun openAddressSelection() {
        // isAdded is true while the dialog is shown, so repeated taps and
        // showProviderAddressSelection open at most one dialog.
        if (dialogAddress?.isAdded == true) return
        // The cost passed is presenter.getSummaryCost for the current tariff, or 0.0 when no
        // tariff is set.
        dialogAddress = AddressShopSelectionDialog(
            presenter.provider,
            presenter.selectedAddress,
            presenter.currentAddress,
            presenter.tariffId?.let { presenter.getSummaryCost(it) } ?: 0.0,
            presenter.order.deliveryType,
            false,
            AddressUpdatedListener(this)
        )
        dialogAddress?.show(supportFragmentManager, AddressShopSelectionDialog::class.java.simpleName)
    }

    private fun openShop(providerId: String, screenType: Int, sectionId: String? = null) {
        // ShopRootActivity is told which tab to show and that the provider home called it;
        // section_id may be null.
        startActivity(Intent(this, ShopRootActivity::class.java).apply {
            putExtra("provider_id", providerId)
            putExtra("section_id", sectionId)
            putExtra(ShopRootActivity.SHOP_SCREEN_TYPE, screenType)
            putExtra(ShopRootActivity.SHOP_SCREEN_CALLER, ShopRootActivity.SHOP_SCREEN_CALLER_PROVIDER)
        })
    }

    private fun openProduct(product: Product) {
        // The product dialog gets the current tariff, which may be null, and a listener bound to
        // this product.
        ProductDialogFragment.createInstance(Bundle().apply {
            putString("product_id", product.productId)
            putString("product_name", product.name)
            putString("provider_id", product.providerId)
            putString("section_id", product.sectionId)
            putString("tariff_id", presenter.tariffId)
        }, ProductUpdatedListener(this, product)).show(supportFragmentManager, ProductDialogFragment::class.java.simpleName)
    }

    private fun refreshContent() {
        // Rebuilt from scratch on every change, in this order: banners, news, specialisations,
        // then the main slice.
        contentAdapter?.setItem(bannerList + newsList + specializationList + mainList)
    }

    private val storyListener = object : StoryViewHolder.StoryViewListener {
        override val activity get() = this@MainProviderActivity
        override val launcher get() = storyLauncher
        // Rebuilt from the current storyList on each read, so the viewer gets the latest stories.
        override val story: ArrayList<MiUserStoryModel>
            get() = ArrayList(storyList.map { MiUserStoryModel(it.id, it.title, it.previewUrl, ArrayList(it.url)) })
        override fun onItemClick(item: IHasId) {}
    }

    private val contentListener = object : ProviderCatalogProductViewHolder.ProductCatalogListener,
        ProviderItemViewHolder.ProviderItemListener, ProviderCatalogSectionLargeViewHolder.ProductCatalogSectionListener {
        // These getters read the presenter on every call, so bound items see its current profile
        // and provider.
        override val profile: Profile? get() = presenter.profile
        override val currency: String get() = BusinessUtils.getCurrencySymbol(this@MainProviderActivity, presenter.profile.balanceCurrency)
        override val provider: Provider? get() = presenter.provider
        override fun onKeyPressed(product: Product, action: AdapterKeyAction) {
            when (action) {
                AdapterKeyAction.KEY_ADD -> presenter.insertCartItemFromCatalog(product)
                AdapterKeyAction.KEY_PLUS -> presenter.updateQuantity(product, true)
                AdapterKeyAction.KEY_MINUS -> presenter.updateQuantity(product, false)
                // Removing an item always asks first; the listener gets this activity and the
                // product.
                AdapterKeyAction.KEY_DELETE -> {
                    confirmationDialog = ConfirmationDialog(getString(R.string.delete_product_from_cart), ConfirmDeleteListener(this@MainProviderActivity, product))
                    confirmationDialog?.show(supportFragmentManager, ConfirmationDialog::class.java.simpleName)
                }
            }
        }
        override fun onClickProduct(product: Product, index: Int) = openProduct(product)
        override fun checkProductPhotos(product: Product): List<ProductPhoto> = presenter.findProductPhotos(product)
        // With no tariff the count is 0 and the presenter is not asked.
        override fun checkCartCount(productId: String, tariffId: String?): Int =
            tariffId?.let { presenter.getCartItemCount(productId, it) } ?: 0
        override fun isProductInStock(product: Product): Boolean = presenter.isProductInStock(product)
        override fun isAllowToAddQuantity(product: Product): Boolean = presenter.isRemaindersAvailable(product)
        override fun getNearestAddress(provider: Provider): ProviderAddress =
            presenter.getNearestAddress(provider.providerId, presenter.currentAddress as? Address ?: Address())!!
        override fun onItemClick(item: IHasId) {
            when (item) {
                is FakeSearchButton -> startActivity(Intent(this@MainProviderActivity, SearchProductActivity::class.java).apply {
                    putExtra("tariff_id", presenter.tariffId)
                    putExtra("provider_id", presenter.providerId)
                })
                is Provider -> openShop(item.providerId, if (item.catalogType == "section") R.id.nav_sections else R.id.nav_catalog)
                is Specialization -> {
                    presenter.specializationId = item.specializationId
                    // A new specialisation restarts the provider list at page 1; nothing is
                    // requested when the current address is not an Address.
                    presenter.providerListPage = 1
                    (presenter.currentAddress as? Address)?.let { presenter.requestProviderList(presenter.providerId, item.specializationId, it) }
                }
                is Section -> {
                    presenter.onSelectCategory(item.sectionId)
                    // The title row is looked up in the main slice and shifted past the slices
                    // before it. For example, with 2 banners, 3 news items, 1 specialisation row
                    // and the title at 4, the scroll target is 2 + 3 + 1 + 4 = 10.
                    val position = mainList.indexOfFirst { it is com.veltalix.demorestaurant.data.model.shop.CategoryTitle && it.sectionId == item.sectionId }
                    if (position >= 0) {
                        val scroller = TopSmoothScroller(this@MainProviderActivity)
                        scroller.targetPosition = bannerList.size + newsList.size + specializationList.size + position
                        layoutManagerContent?.startSmoothScroll(scroller)
                    } else {
                        // Without its title row on the home (sections mode) the section opens in the shop
                        openShop(item.providerId ?: presenter.providerId ?: "0", R.id.nav_catalog, item.sectionId)
                    }
                }
                is Product -> openProduct(item)
            }
        }
    }

    override fun clearContentList() {
        mainList = emptyList()
        refreshContent()
    }

    override fun configContentSpanSize(spanSize: Int) {
        layoutManagerContent?.spanCount = spanSize
    }

    override fun configBanners() {
        // Copies the presenter's banners into the same slice that showBannerList fills.
        bannerList = presenter.bannerList
        refreshContent()
    }

    override fun configSpecialization() {
        specializationList = presenter.specializationList
        refreshContent()
    }

    override fun updateBottomContainer(isVisible: Boolean) {
        findViewById<View>(R.id.bottom_container).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun updateProductList(tariffId: String) {
        // The cart is re-read before the total is formatted, and the bar is shown only while this
        // tariff's cart has items.
        presenter.refreshCartList()
        val currencySymbol = BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)
        // The button shows the rounded total, the currency symbol, a bar and the checkout label.
        findViewById<AppCompatTextView>(R.id.tv_button_text).text =
            RoundUtils.roundPrice(presenter.getSummaryCost(tariffId)) + " " + currencySymbol + "  |  " + getString(R.string.checkout)
        updateBottomContainer(presenter.getCart(tariffId).isNotEmpty())
    }

    override fun updateStoryList(storyList: List<StoryItem>) {
        this.storyList = storyList
        storyAdapter?.setItem(storyList)
        // The story row is hidden while there are no stories.
        findViewById<View>(R.id.rv_stories).visibility = if (storyList.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun isFilterExist(filterExist: Boolean) {
        findViewById<View>(R.id.btn_filter).visibility = if (filterExist) View.VISIBLE else View.GONE
    }

    override fun showAddress(address: BaseAddress, deliveryType: String, isGpsAddress: Boolean) {
        findViewById<TextView>(R.id.tv_address).text = address.label
    }

    override fun showCatalogView() {
        // Exactly one search button stays on top: any earlier one is dropped before a new one is
        // put first.
        mainList = listOf(FakeSearchButton(this)) + mainList.filter { it !is FakeSearchButton }
        refreshContent()
    }

    override fun showContentPlug() {
        mainList = emptyList()
        refreshContent()
        // The plug stays visible until showProviderList or showProductList hides it.
        findViewById<View>(R.id.tv_content_plug).visibility = View.VISIBLE
    }

    override fun showCurrentLocation(location: LatLng) {}

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun showPopup(text: String) {
        AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showSnackbar(text: String) {
        UiUtils.showSnackBar(text, this)
    }

    override fun showUpdatedProduct(product: Product) {
        // The product's position in the main slice is shifted past the three slices before it;
        // nothing is redrawn when the product is not listed.
        val index = mainList.indexOfFirst { it is Product && it.productId == product.productId }
        if (index >= 0) contentAdapter?.notifyItemChanged(bannerList.size + newsList.size + specializationList.size + index)
    }

    override fun showContactButton(show: Boolean) {
        findViewById<View>(R.id.btn_contact).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showProviderAddressSelection(providerId: String) {
        openAddressSelection()
    }

    override fun showSectionList(sectionList: List<Section>) {
        // The new sections go to the front and replace the old ones, and the rest of the main
        // slice stays behind them.
        mainList = sectionList + mainList.filter { it !is Section }
        refreshContent()
    }

    override fun showSpecializationList(specializationList: List<IHasId>) {
        this.specializationList = specializationList
        refreshContent()
    }

    override fun showProviderList(provideList: List<Pair<Provider, ProviderAddress>>) {
        findViewById<View>(R.id.tv_content_plug).visibility = View.GONE
        // Only the providers are listed; the paired addresses are not kept here.
        mainList = provideList.map { it.first }
        refreshContent()
    }

    override fun showProductList(sectionList: List<Section>, products: List<IHasId>, filtered: Boolean) {
        findViewById<View>(R.id.tv_content_plug).visibility = View.GONE
        // Replaces the whole main slice with the search button, then the sections, then the
        // products.
        mainList = listOf<IHasId>(FakeSearchButton(this)) + sectionList + products
        refreshContent()
    }

    override fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String, offeredPrice: String?) {
        startActivity(Intent(this, TrackingActivity::class.java).apply {
            putExtra("id", orderId)
            putExtra("number", orderNumber)
            putExtra("type", orderType)
            putExtra("offered_price", offeredPrice)
        })
    }

    override fun showNewsList(newsList: List<News>) {
        this.newsList = newsList
        refreshContent()
    }

    override fun showBannerList(newsList: List<News>) {
        bannerList = newsList
        refreshContent()
    }

    override fun onRestart() {
        super.onRestart()
        // Back on the home: a city chosen meanwhile (Settings) takes effect at once
        presenter.resumeScreenSession(false)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the cart total and the bottom bar on every resume, once a tariff is known.
        presenter.tariffId?.let { updateProductList(it) }
    }
}
