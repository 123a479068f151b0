/*
 * Hosts the shop flow, in which providers, sections, catalog and cart are fragments in one
 * navigation graph, and drives the bottom action button, toolbar, provider header and menu around
 * them. Intent extras pick the caller, provider, section and start destination. The presenter
 * keeps the cart, tariff, profile and button state that both this screen and its fragments read.
 * prepareFirstScreen adds default arguments and a start destination to the graph before it is set
 * on the NavController. The presenter's callbacks (button state, screen state, cart items) then
 * refresh the button label and pass data to the CartFragment or CatalogFragment that is attached.
 */
package com.veltalix.demorestaurant.ui.shop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.product_filter.ProductFilterDialog
import com.veltalix.demorestaurant.ui.dialog.provider_info.ProviderInfoDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.shop.cart.CartFragment
import com.veltalix.demorestaurant.ui.shop.catalog.CatalogFragment
import com.veltalix.demorestaurant.ui.view.behavior.LockableAppBarBehavior
import com.veltalix.demorestaurant.util.AnalyticsHelper
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.activity_shop_root.*
import moxy.ktx.MoxyKtxDelegate
import org.koin.android.ext.android.get

class ShopRootActivity : MvpLocalizedCompatActivity(R.layout.activity_shop_root), ShopRootView {

    /**
     * Created through Moxy's delegate under a fixed tag, with the instance coming from Koin's get.
     */
    val presenter: ShopRootPresenter by MoxyKtxDelegate(
        mvpDelegate,
        ShopRootPresenter::class.java.name + ".presenter"
    ) { get<ShopRootPresenter>() }

    /**
     * A value of "0" means no fixed provider: the start screen is the providers list, and the
     * provider dialog uses catalogProviderId instead.
     */
    private var providerId: String? = null
    private var sectionId: String? = null
    private var mainTitle: String = ""
    /**
     * Either SHOP_SCREEN_CALLER_PROVIDER or SHOP_SCREEN_CALLER_MAP. It decides whether an
     * empty-cart button tap finishes the screen or resets it, and whether the provider info item
     * is shown on the catalog.
     */
    private var screenCaller: String = SHOP_SCREEN_CALLER_PROVIDER
    /**
     * A navigation destination id, not an index. showStartDestination may replace it before
     * prepareFirstScreen reads it.
     */
    private var fragmentRouteStartDestination: Int = SHOP_SCREEN_TYPE_CATALOG
    private var withShowProviderBlock: Boolean = false

    private var navHostFragment: NavHostFragment? = null
    private lateinit var navController: NavController
    private var navGraph: NavGraph? = null

    var confirmationDialog: ConfirmationDialog? = null
    private var dialogFilter: ProductFilterDialog? = null
    private var dialogProvider: ProviderInfoDialog? = null

    private var menu: Menu? = null
    private var filterButton: MenuItem? = null
    private var clearButton: MenuItem? = null
    /**
     * Caches the last title passed to setToolbarText.
     */
    private var titleStr = " "
    /**
     * The provider id from the last bundle that opened the catalog or sections. showProviderDialog
     * falls back to it when providerId is "0".
     */
    private var catalogProviderId: String? = null
    /**
     * The theme's accent_bg colour, read once in onCreate. Every button state except BLOCKED uses
     * it as the background.
     */
    private var bgColorEnabled: Int = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set to true when the bottom button opens the cart.
     */
    var isCartScreenWasStarted = false

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )

        // When there are no extras, each field keeps its declared default. The provider and
        // section keys are literal strings, not the companion constants.
        intent.extras?.run {
            providerId = getString(
                "provider_id"
            )
            sectionId = getString(
                "section_id"
            )
            mainTitle = getString(
                SHOP_SCREEN_TITLE,
                ""
            )
            screenCaller = getString(
                SHOP_SCREEN_CALLER,
                SHOP_SCREEN_CALLER_PROVIDER
            )
            fragmentRouteStartDestination = getInt(
                SHOP_SCREEN_TYPE,
                SHOP_SCREEN_TYPE_CATALOG
            )
            withShowProviderBlock = getBoolean(
                SHOP_SCREEN_SHOW_PROVIDER_BLOCK,
                false
            )
        }

        bgColorEnabled = getColorFromAttr(
            R.attr.accent_bg
        )
        // Posted to the main looper, so the bottom container is hidden after onCreate returns
        // rather than inside it.
        handler.post {
            hideContent()
        }

        setSupportActionBar(toolbar_layout as Toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(
                true
            )
        }

        // The shop_container fragment must be a NavHostFragment, because the as cast throws
        // otherwise.
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.shop_container) as NavHostFragment

        navHostFragment?.run {
            // The graph is only inflated here. It is handed to the NavController in
            // prepareFirstScreen, after arguments and a start destination have been added.
            navGraph =
                navController.navInflater.inflate(R.navigation.shop_navigation)

            // navController is lateinit and must be assigned here, before the listener below and
            // every later use.
            this@ShopRootActivity.navController = this.navController
        }

        // Runs on each destination change. It refreshes the app bar mode and the menu items, which
        // are skipped while onCreateOptionsMenu has not yet stored the menu.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            updateAppBarState(providerId)
            menu?.run {
                // SHOP_SCREEN_TYPE_CART is R.id.nav_cart, so the clear item appears only on the
                // cart.
                findItem(R.id.action_clear).isVisible = destination.id == SHOP_SCREEN_TYPE_CART
                findItem(R.id.action_provider_info).isVisible =
                    destination.id == R.id.nav_catalog && screenCaller == SHOP_SCREEN_CALLER_MAP
            }
            // Leaving the cart resets the bottom label, which setCost and showReceivedCartItems
            // had prefixed with a price.
            if (destination.id != R.id.nav_cart)
                findViewById<AppCompatTextView>(R.id.tv_button_text).text =
                    getString(R.string.checkout)
        }

        fab_back.setOnClickListener {
            onBackPressed()
        }

        action_button.setOnClickListener {
            // In BLOCKED the tap does nothing. In EMPTY_CART a provider caller finishes the
            // screen, while any other caller resets the shop data and the button and restarts from
            // the first screen.
            if (presenter.buttonState == "BLOCKED" || presenter.buttonState == "EMPTY_CART") {
                if (presenter.buttonState == "EMPTY_CART") {
                    if (screenCaller == SHOP_SCREEN_CALLER_PROVIDER) {
                        finish()
                    } else {
                        setToolbarText(
                            presenter.titleText
                        )
                        // Pops each entry counted on the activity's fragment manager back stack.
                        for (item in 0 until supportFragmentManager.backStackEntryCount)
                            supportFragmentManager.popBackStack()
                        presenter.apply {
                            buttonState =
                                "IDLE"
                            clearShopData()
                        }
                        prepareFirstScreen()
                        checkCart(
                            ""
                        )
                        setCost()
                    }
                }
            } else {
                // On the cart the button means checkout, which needs an authorized profile. On any
                // other screen it opens the cart.
                if (navController.currentDestination?.id == R.id.nav_cart) {
                    if (presenter.profile.authorized) {
                        navController.navigate(
                            R.id.action_nav_checkout_activity
                        )
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.auth_required),
                            Toast.LENGTH_LONG
                        ).show()
                        // The login screen may be left with back. onActivityResult refreshes the
                        // profile when it returns RESULT_OK.
                        startActivityForResult(
                            Intent(
                                this,
                                LoginActivity::class.java
                            )
                                .putExtra(
                                    "arg_allow_back_action",
                                    true
                                ),
                            AppConstants.REQUEST_CODE_ACTIVITY_LOGIN
                        )
                    }
                } else {
                    supportActionBar?.title = getString(
                        R.string.cart
                    )
                    navController.navigate(
                        R.id.action_nav_cart
                    )
                    isCartScreenWasStarted = true
                }
            }
        }

        // The last argument is true only when opened by a provider caller.
        presenter.init(
            providerId,
            mainTitle,
            screenCaller == SHOP_SCREEN_CALLER_PROVIDER
        )
    }

    /**
     * With the provider block enabled, the catalog and sections screens get a normal expandable
     * AppBarLayout.Behavior showing the provider header, as long as the presenter knows the
     * provider. Every other screen gets LockableAppBarBehavior with the bar collapsed without
     * animation. Without the block the app bar is never made scrollable.
     */
    fun updateAppBarState(
        providerId: String?
    ) {
        if (withShowProviderBlock) {
            navController.currentDestination?.run {
                val layoutParams =
                    app_bar.layoutParams as CoordinatorLayout.LayoutParams
                if ((id == R.id.nav_catalog || id == R.id.nav_sections) && presenter.isProviderExist(
                        providerId
                    )
                ) {
                    prepareProviderDataOnTop()
                    layoutParams.behavior = AppBarLayout.Behavior()
                    app_bar.setExpanded(
                        true,
                        true
                    )
                    app_bar.setScrollable(
                        app_bar,
                        true
                    )
                } else {
                    layoutParams.behavior = LockableAppBarBehavior()
                    app_bar.setExpanded(
                        false,
                        false
                    )
                    app_bar.setScrollable(
                        app_bar,
                        false
                    )
                }
            }
        } else {
            app_bar.setScrollable(
                app_bar,
                false
            )
        }
    }

    /**
     * Sets both the activity title and the action bar title, and remembers the text in titleStr.
     */
    override fun setToolbarText(title: String) {
        super.setTitle(
            title
        )
        titleStr = title
        supportActionBar?.run {
            setTitle(
                titleStr
            )
        }
    }

    /**
     * Only changes the label on the cart. The total is the presenter's summary cost for its tariff
     * plus its deliveryCost, rounded by RoundUtils. With 10.5 and 2.0 the label becomes the
     * rounded 12.5, the currency symbol and then the checkout text.
     */
    private fun setCost() {
        navController.currentDestination?.run {
            if (this.id == R.id.nav_cart) {
                val cost = RoundUtils.roundPrice(
                    presenter.getSummaryCost(
                        presenter.tariffId
                    ) + presenter.deliveryCost
                )
                val currency = BusinessUtils.getCurrencySymbol(
                    this@ShopRootActivity,
                    presenter.profile.balanceCurrency
                )

                findViewById<AppCompatTextView>(R.id.tv_button_text).text = "$cost $currency" +
                        "  |  ${getString(R.string.checkout)}"
            }
        }
    }

    /**
     * The label shown for an empty cart.
     */
    private fun setBottomTextEmpty() {
        findViewById<AppCompatTextView>(R.id.tv_button_text).text =
            getString(R.string.action_go_to_product_selection)
    }

    override fun setBottomButtonText(text: String) {
        findViewById<AppCompatTextView>(R.id.tv_button_text).text = text
    }

    /**
     * Only stores the id. It takes effect on the next prepareFirstScreen call, so it must be
     * called before that.
     */
    override fun showStartDestination(destination: Int) {
        fragmentRouteStartDestination = destination
    }

    /**
     * The presenter is updated first so that later buttonState checks see this state. Loading
     * swaps the label for the progress bar, and both loading and blocked disable the button.
     */
    override fun showState(state: String) {
        presenter.buttonState =
            state
        loading_bar.isVisible =
            state == "LOADING"
        tv_button_text.isVisible = state != "LOADING"
        action_button.isEnabled =
            state != "LOADING" && state != "BLOCKED"
        tv_button_text.isEnabled =
            state != "LOADING" && state != "BLOCKED"

        when (state) {
            "BLOCKED" -> {
                action_button.setCardBackgroundColor(
                    getColorFromAttr(
                        R.attr.content_stroke3
                    )
                )
            }
            "EMPTY_CART" -> {
                clearButton?.isVisible = false
                setBottomTextEmpty()
                action_button.setCardBackgroundColor(
                    bgColorEnabled
                )
            }
            "LOADING" -> {
                action_button.setCardBackgroundColor(
                    bgColorEnabled
                )
            }
            "IDLE" -> {
                action_button.setCardBackgroundColor(
                    bgColorEnabled
                )
            }
        }
    }

    /**
     * Does nothing until onCreate has inflated the graph. Arguments and the start destination are
     * changed before setGraph, because setGraph opens the start destination with the graph's
     * default arguments.
     */
    override fun prepareFirstScreen() {
        if (navGraph != null) {
            if (fragmentRouteStartDestination == R.id.nav_cart) {
                navGraph?.setStartDestination(
                    R.id.nav_cart
                )
                // The cart has no provider header, so the bar is collapsed at once.
                app_bar.setExpanded(
                    false,
                    false
                )
            } else {
                // Provider id "0" means the provider is picked from the providers list
                if (providerId == "0") {
                    navGraph?.setStartDestination(
                        R.id.nav_providers
                    )
                } else {
                    // These defaults become the start destination's arguments. provider_id and
                    // section_id may stay null, so they are declared nullable when needed.
                    navGraph?.addArgument(
                        "provider_id", NavArgument
                            .Builder().setDefaultValue(
                                providerId
                            ).setIsNullable(providerId == null).build()
                    )
                    // The tariff id is read from the presenter at this moment, so it must already
                    // be loaded.
                    navGraph?.addArgument(
                        "is_provider_tariff", NavArgument
                            .Builder().setDefaultValue(
                                true
                            ).build()
                    )
                    navGraph?.addArgument(
                        "tariff_id", NavArgument
                            .Builder().setDefaultValue(
                                presenter.tariffId
                            ).build()
                    )
                    navGraph?.addArgument(
                        "section_id",
                        NavArgument.Builder().setDefaultValue(
                            sectionId
                        ).setIsNullable(true).build()
                    )

                    navGraph?.setStartDestination(
                        fragmentRouteStartDestination
                    )

                    // Fills the header for the fixed provider. The providers list and the cart
                    // skip this step.
                    prepareProviderDataOnTop()
                }
            }

            navGraph?.run { navController.setGraph(this) }
        }
    }

    /**
     * Fills the collapsible header from the presenter's cached provider. Nothing happens when
     * providerId is null or the presenter has no provider for it. Glide loads the logo,
     * center-cropped, with a placeholder.
     */
    private fun prepareProviderDataOnTop() {
        providerId?.run {
            presenter.getProvider(
                this
            )?.also { provider ->
                GlideApp.with(this@ShopRootActivity).load(
                    Uri.parse(
                        provider.logo
                    )
                ).placeholder(
                    R.drawable.plholder_tariff
                ).apply(RequestOptions().transform(CenterCrop())).into(
                    image_logo_top
                )
                tv_provider_name.text = provider.name

                presenter.getProviderAddress(
                    this
                ).let {
                    // The period is split at its first dash. For "09:00-22:00" an open provider
                    // shows the to string with "22:00", and a closed one shows the from_time
                    // string with "09:00".
                    tv_hours.text = if (it.isWorkingNow) "${getString(R.string.to)} ${
                        it.period.substring(
                            it.period.indexOf("-") + 1
                        )
                    }" else "${getString(R.string.from_time)} ${
                        it.period.substring(
                            0,
                            it.period.indexOf("-")
                        )
                    }"
                }

                // Adds average cooking and delivery minutes, counting any part that is not an
                // integer as 0. "20" and "15" give 35, while "20" and "" give 20.
                val time = ((provider.averageCookingTime.toIntOrNull()
                    ?: 0) + (provider.averageDeliveryTime.toIntOrNull() ?: 0)).toString()

                tv_average_ordering.text = "$time ${getString(R.string.unit_minute)}"

                fab_info.setOnClickListener {
                    showProviderDialog()
                }
            }
        }
    }

    /**
     * True only for a provider caller that also passed a section id.
     */
    fun isProviderMainMode(): Boolean {
        return screenCaller == SHOP_SCREEN_CALLER_PROVIDER && sectionId != null
    }

    /**
     * The tag is compared with localized string resources, and an unknown tag does nothing. The
     * catalog and sections branches remember the bundle's provider id and reload the provider list
     * first when SHOP_ACTION_SHOULD_LOAD_PROVIDER is true in the bundle.
     */
    fun changeFragment(
        tag: String,
        bundle: Bundle?
    ) {
        when (tag) {
            getString(
                R.string.fragment_delivery_providers
            ) -> navController.navigate(
                R.id.nav_providers,
                bundle
            )
            getString(
                R.string.fragment_delivery_catalog
            ) -> {
                catalogProviderId =
                    bundle?.getString(
                        "provider_id"
                    )
                bundle?.run {
                    if (getBoolean(
                            SHOP_ACTION_SHOULD_LOAD_PROVIDER
                        )
                    ) presenter.requestProviderList(
                        catalogProviderId, false
                    )
                }
                navController.navigate(
                    R.id.action_nav_catalog,
                    bundle
                )
            }
            getString(
                R.string.fragment_delivery_sections
            ) -> {
                catalogProviderId =
                    bundle?.getString(
                        "provider_id"
                    )
                bundle?.run {
                    if (getBoolean(
                            SHOP_ACTION_SHOULD_LOAD_PROVIDER
                        )
                    ) presenter.requestProviderList(
                        catalogProviderId, false
                    )
                }
                navController.navigate(
                    R.id.action_nav_section,
                    bundle
                )
            }
            getString(
                R.string.fragment_delivery_cart
            ) -> {
                // Puts the button into LOADING before the cart opens, so it cannot be tapped until
                // the cart data arrives and a later state is applied.
                showState(
                    "LOADING"
                )
                navController.navigate(
                    R.id.nav_cart
                )
            }
        }
    }

    /**
     * An empty type keeps the current delivery type. With items in the cart, the order price is
     * requested only on the cart and when withCheckingOrder is true, and the bottom container
     * appears one second later. With an empty cart it is hidden, except on the cart itself.
     */
    fun checkCart(
        type: String,
        withCheckingOrder: Boolean = true
    ) {
        if (type.isNotEmpty()) presenter.updateDeliveryType(
            type
        )

        if (presenter.cartList.isNotEmpty()) {
            if (withCheckingOrder) {
                navController.currentDestination?.run {
                    // The third argument is always true here, because this block runs only on the
                    // cart.
                    if (this.id == R.id.nav_cart) presenter.getOrderPrice(
                        this@ShopRootActivity,
                        presenter.tariffId,
                        navController.currentDestination?.id == R.id.nav_cart
                    )
                }
            }
            handler.postDelayed(
                { showContent() },
                1000
            )
        } else {
            if (navController.currentDestination?.id != R.id.nav_cart) handler.post { hideContent() }
        }
    }

    fun setOrderPromo(
        promo: String
    ) {
        presenter.setOrderPromo(
            promo
        )
    }

    /**
     * Success and Warning keep the navigation content visible and hide the fullscreen dialog. Any
     * other state does the reverse. A Warning also shows a snackbar and the cart's error view, and
     * an Error fills the fullscreen dialog in its WARNING mode.
     */
    override fun showScreenState(
        state: ScreenState
    ) {
        fullscreen_dialog.isVisible =
            state !is ScreenState.Success && state !is ScreenState.Warning
        shop_container.isVisible =
            state is ScreenState.Success || state is ScreenState.Warning

        if (state is ScreenState.Warning) {
            UiUtils.showSnackBar(
                state.errorMessage,
                this
            )
            navHostFragment?.run {
                childFragmentManager.fragments.forEach {
                    if (it is CartFragment) it.showError()
                }
            }
        } else if (state is ScreenState.Error) {
            UiUtils.changeFullscreenDialogState(
                fullscreen_dialog,
                "WARNING",
                null,
                state.errorMessage
            )
        }
    }

    /**
     * Stores the delivery cost in the presenter only for "delivery" orders and uses 0.0 otherwise.
     * Nothing is shown unless the cart is the current screen.
     */
    override fun showReceivedCartItems(
        cartList: MutableList<CartItem>,
        summaryCost: Double,
        summaryCostNoDiscount: Double?,
        deliveryCost: Double,
        deliveryType: String,
        discount: String,
        comment: String,
        removedData: MutableList<Triple<Boolean, String, String>>
    ) {
        presenter.deliveryCost =
            if (deliveryType == "delivery")
                deliveryCost
            else 0.0
        // For any other delivery type the delivery part is removed from the total. With
        // summaryCost 450.0 and deliveryCost 50.0 a pickup gives 400.0, while "delivery" keeps
        // 450.0.
        val summary =
            if (deliveryType != "delivery") summaryCost - deliveryCost
            else summaryCost
        navController.currentDestination?.run {
            if (this.id == R.id.nav_cart) {
                val cost = RoundUtils.roundPrice(
                    summary
                )
                val currency = BusinessUtils.getCurrencySymbol(
                    this@ShopRootActivity,
                    presenter.profile.balanceCurrency
                )

                findViewById<AppCompatTextView>(R.id.tv_button_text).text = "$cost $currency" +
                        "  |  ${getString(R.string.checkout)}"

                navHostFragment?.run {
                    childFragmentManager.fragments.forEach {
                        if (it is CartFragment)
                            // The fragment gets the adjusted summary together with the
                            // deliveryCost as received, not the value stored in the presenter.
                            it.showReceivedCartItems(
                                cartList,
                                summary,
                                summaryCostNoDiscount,
                                deliveryCost,
                                deliveryType,
                                discount,
                                comment,
                                removedData
                            )
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a providerId. A new dialog is created only when isNotShowing passes for
     * the current one, and providerId "0" falls back to the catalog's provider id.
     */
    private fun showProviderDialog() {
        providerId?.run {
            if (isNotShowing(
                    dialogProvider
                )
            ) {
                dialogProvider =
                    ProviderInfoDialog()
                dialogProvider?.arguments =
                    Bundle().apply {
                        putString(
                            "provider_id", if (this@run == "0") catalogProviderId
                            else this@run
                        )
                    }
                dialogProvider?.show(
                    supportFragmentManager
                )
            }
        }
    }

    /**
     * Each click listener returns false, so the click is also passed on to onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(
        menu: Menu
    ): Boolean {
        menuInflater.inflate(
            R.menu.menu_delivery,
            menu
        )

        menu.run {
            findItem(R.id.action_provider_info).apply {
                // Hidden at first. The destination listener shows it on the catalog for map
                // callers.
                isVisible = false
                setOnMenuItemClickListener {
                    showProviderDialog()
                    false
                }
            }

            filterButton = findItem(R.id.action_filter).also {
                it?.setOnMenuItemClickListener {
                    if (isNotShowing(
                            dialogFilter
                        )
                    ) {
                        // The dialog starts from the current selection. On selection, the list is
                        // stored and applied to any attached CatalogFragment.
                        dialogFilter = ProductFilterDialog(
                            selectedFilterItems,
                            object :
                                ProductFilterDialog.ProductFilterListener {
                                override fun onSelected(
                                    selectedTypeList: List<Property>
                                ) {
                                    selectedFilterItems =
                                        selectedTypeList.toMutableList()
                                    navHostFragment?.run {
                                        childFragmentManager.fragments.forEach {
                                            if (it is CatalogFragment)
                                                it.applyFilter(
                                                    selectedTypeList
                                                )
                                        }
                                    }
                                }
                            })

                        dialogFilter?.show(
                            supportFragmentManager
                        )
                    }

                    false
                }
            }

            clearButton = findItem(R.id.action_clear)?.also {
                // Visible only on a non-empty cart. showState("EMPTY_CART") and onBackPressed hide
                // it again.
                it.isVisible =
                    navController.currentDestination?.id == R.id.nav_cart && presenter.cartList
                        .isNotEmpty()
                it.setOnMenuItemClickListener {
                    if (isNotShowing(
                            confirmationDialog
                        )
                    ) {

                        confirmationDialog = ConfirmationDialog(
                            getString(R.string.clear_cart_question), object :
                                ConfirmationDialog.ConfirmActionListener {
                                // Clears the pending request, logs a clear_cart event, deletes the
                                // cart for the current tariff, switches the cart fragment's view,
                                // and then sets the button to EMPTY_CART before hiding this item
                                // and closing the dialog.
                                override fun onAccept() {
                                    presenter.clearRequest()
                                    AnalyticsHelper.pushEvent(
                                        this@ShopRootActivity,
                                        "clear_cart",
                                        null
                                    )
                                    presenter.deleteCart(
                                        presenter.tariffId
                                    )

                                    navHostFragment?.run {
                                        childFragmentManager.fragments.forEach {
                                            if (it is CartFragment)
                                                it.showFragmentState(
                                                    true
                                                )
                                        }
                                    }

                                    showState(
                                        "EMPTY_CART"
                                    )

                                    it.isVisible = false

                                    confirmationDialog?.dismiss()
                                }

                                override fun onReject() {
                                    confirmationDialog?.dismiss()
                                }
                            })
                        // Not cancelable, so it closes only through onAccept or onReject.
                        confirmationDialog?.isCancelable =
                            false
                        confirmationDialog?.show(
                            supportFragmentManager
                        )
                    }
                    false
                }
            }

            // Kept so that the destination listener and onBackPressed can toggle items after the
            // menu exists.
            this@ShopRootActivity.menu = menu
        }

        return super.onCreateOptionsMenu(
            menu
        )
    }

    /**
     * The filter selection. It is kept between dialog openings and passed back to each new
     * ProductFilterDialog.
     */
    var selectedFilterItems = mutableListOf<Property>()

    /**
     * The item appears only when asked for and the catalog is the current screen.
     */
    fun showFilterButton(
        show: Boolean
    ) {
        filterButton?.isVisible = show && navController.currentDestination?.id == R.id.nav_catalog
    }

    /**
     * Fades the bottom container out and slides it down by its own height. hide() is called right
     * away, not when the animation ends.
     */
    private fun hideContent() {
        bottom_container.animate().alpha(
            0F
        ).translationY(
            bottom_container.height.toFloat()
        )
        bottom_container.hide()
    }

    /**
     * Reverses hideContent over 700 ms.
     */
    private fun showContent() {
        bottom_container.show()
        bottom_container.animate().translationY(
            0F
        ).alpha(1F).setDuration(
            700
        )
    }

    /**
     * Re-checks the cart with the presenter's delivery type each time the screen resumes, without
     * asking for an order price.
     */
    override fun onResume() {
        super.onResume()
        checkCart(
            presenter.checkDeliveryType(),
            false
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // 2320 is the request code of the login screen
        if (resultCode == RESULT_OK && requestCode == AppConstants.REQUEST_CODE_ACTIVITY_LOGIN) {
            presenter.updateProfile()
        }
        // The result is also passed to every fragment attached to the activity's fragment manager.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    /**
     * Resets the button to IDLE and hides the clear item before going back. Nothing is left to pop
     * on the first screen, so the activity finishes.
     */
    override fun onBackPressed() {
        presenter.clearRequest()
        // Must run before showState("IDLE") below, which overwrites buttonState.
        if (presenter.buttonState == "EMPTY_CART") hideContent()
        action_button.isEnabled = true
        tv_button_text.isEnabled = true
        showState(
            "IDLE"
        )
        menu?.findItem(
            R.id.action_clear
        )?.isVisible = false
        if (!navController.popBackStack()) finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * With an empty cart and no fixed provider (null or "0"), the presenter's order provider
     * address id is reset to null.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (presenter.cartList.isEmpty() && (providerId == null || providerId == "0")) {
            presenter.updateOrderProviderAddressId(
                null
            )
        }
    }

    companion object {
        @JvmField
        val SHOP_SCREEN_TYPE_PROVIDER = R.id.nav_providers
        @JvmField
        val SHOP_SCREEN_TYPE_PROVIDER_SECTIONS = R.id.nav_sections
        @JvmField
        val SHOP_SCREEN_TYPE_CATALOG = R.id.nav_catalog
        @JvmField
        val SHOP_SCREEN_TYPE_CART = R.id.nav_cart
        const val SHOP_SCREEN_TYPE = "shop_screen_type"
        const val SHOP_ACTION_SHOULD_LOAD_PROVIDER = "shop_should_load_provider"
        const val SHOP_SCREEN_TITLE = "shop_screen_title"
        const val SHOP_SCREEN_CALLER = "shop_screen_caller"
        const val SHOP_SCREEN_CALLER_PROVIDER = "shop_screen_caller_provider"
        const val SHOP_SCREEN_CALLER_MAP = "shop_screen_caller_map"
        const val SHOP_SCREEN_SHOW_PROVIDER_BLOCK = "shop_screen_show_provider_block"
    }
}
