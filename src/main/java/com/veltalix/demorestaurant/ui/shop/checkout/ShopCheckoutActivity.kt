/*
 * Runs the shop checkout screen. It shows the delivery or pickup address, order time, payment
 * options, bonuses and totals that a Moxy presenter pushes through the ShopCheckoutView callbacks,
 * and it sends the user's choices back to that presenter. Three flags, correctAddressSelected,
 * correctTimeSelected and correctPaymentSelected, are set by those callbacks and are checked by
 * the action button before createOrder runs. Card binding opens a Custom Tab, and then a
 * main-looper Handler calls requestCardList every 5 seconds until the presenter turns polling off;
 * order info is polled the same way. Dialogs are kept in fields so that a tap opens a new one only
 * when none is showing, and onActivityResult sends map, contact and payment results back to the
 * presenter.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.bonus_selection.BonusSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.passenger.SelectPassengerDialog
import com.veltalix.demorestaurant.ui.dialog.warning.WarningDialog
import com.veltalix.demorestaurant.ui.map.MapActivity
import com.veltalix.demorestaurant.ui.shop.checkout.list.PaymentMiniViewHolder
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.util.InputMask
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.dimBehind
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.activity_shop_checkout.*
import kotlinx.android.synthetic.main.popup_shop_address_not_supported.view.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

/**
 * Registers itself as the scroll listener of the scroll view's tree observer in onStart and
 * removes itself in onPause, so onScrollChanged only runs while that registration is held.
 */
class ShopCheckoutActivity : MvpLocalizedCompatActivity(R.layout.activity_shop_checkout),
    ShopCheckoutView, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Resolved from Koin through Moxy's delegate. Every user action here calls into it, and it
     * answers through the ShopCheckoutView overrides below.
     */
    val presenter: ShopCheckoutPresenter by moxyPresenter { get<ShopCheckoutPresenter>() }

    /**
     * Set only by showPayment, which assigns it before attaching globalListener, the listener that
     * reads it. Reading it before the first showPayment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var payment: PaymentType
    /**
     * False until showOrderTime reports an allowed time; a null allowance also counts as false.
     */
    private var correctTimeSelected: Boolean = false

    /**
     * Kept so that isNotShowing can stop repeated taps from stacking a second copy of the same
     * dialog.
     */
    private var autocompleteDialog: AutocompleteDialog? = null
    private var dialogTimeSelection: IntervalSelectionDialog? = null
    private var dialogBonusSelection: BonusSelectionDialog? = null
    private var shopSelectionDialog: AddressShopSelectionDialog? = null

    private var passengerDialog: SelectPassengerDialog? = null
    private var confirmationDialog: ConfirmationDialog? = null
    /**
     * Both progress dialogs are built in initVars and closed by showScreenState or
     * enableBindCheckingProcess.
     */
    private var cardBindingDialog: ProgressDialog? = null
    private var createCardDialog: ProgressDialog? = null

    /**
     * Each Handler and Runnable pair forms a self-reposting poll. The Runnable is kept so it can
     * be removed before a replacement starts or when polling stops.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null
    private var checkBindingHandler: Handler? = null
    private var checkBindingTask: Runnable? = null
    /**
     * The one address-not-supported popup on screen. It is dismissed before the address dialogs
     * open and before an order is created.
     */
    private var popupAddress: PopupWindow? = null
    /**
     * The last summaryCost given to showCostValue; it is passed into BonusSelectionDialog.
     */
    private var totalCost = 0.0
    private var enabledColor: Int = 0

    /**
     * Starts as true, so the button passes the address check until onResume or
     * changeAddressIsSupportedStatus evaluates the address.
     */
    private var correctAddressSelected = true
    private var globalListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var correctPaymentSelected = false
    private var orderForYourself = true
    /**
     * Set in onCreate from the current language. showPassenger uses it to choose between the
     * Russian and English country name.
     */
    private var isRussianLocale = true

    private var paymentAdapter: BaseItemsAdapter? = null

    companion object {
        /**
         * Request code that onActivityResult matches to forward a picked contact to the passenger
         * dialog.
         */
        const val RESULT_PICK_CONTACT = 65001
    }

    /**
     * All listeners, the adapter and globalListener are set up before presenter.init(), so the
     * presenter's first view callbacks find them in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        isRussianLocale = getCurrentLanguage().language.equals("ru", true)
        enabledColor = getColorFromAttr(R.attr.accent_bg)
        enabledColor = getColorFromAttr(R.attr.content_stroke2)
        // Not cancelable, so back presses and outside touches can't close it while an order is
        // placed. Only showScreenState and onDestroy dismiss it.
        confirmationDialog = ConfirmationDialog().apply { isCancelable = false }
        // The Done action hides the keyboard, drops focus and returns true to consume the event.
        // Any other action returns false, so default handling goes on.
        ed_comment.setOnEditorActionListener { _, a, _ ->
            when (a) {
                EditorInfo.IME_ACTION_DONE -> {
                    UiUtils.hideKeyboard(this, ed_comment)
                    ed_comment.clearFocus()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        // Each watcher is attached only after its field gains focus, so text set in code before
        // the user touches the field never reaches it.
        ed_apt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ed_apt.addTextChangedListener(AptTextWatcher(this))
            }
        }
        ed_porch.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ed_porch.addTextChangedListener(PorchTextWatcher(this))
            }
        }
        ed_floor.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ed_floor.addTextChangedListener(FloorTextWatcher(this))
            }
        }
        ed_intercom.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ed_intercom.addTextChangedListener(IntercomTextWatcher(this))
            }
        }
        // The checks run in order: address, then time, then payment. With both a bad address and a
        // bad time, only the address message shows. For the TEMP_CARD_BINDING_ON_CREATION profile
        // type, both an unselected payment and a fully valid form go to addCard(true) instead of
        // createOrder.
        action_button.setOnClickListener {
            when {
                !correctAddressSelected -> {
                    UiUtils.showSnackBar(
                        getString(R.string.error_choose_another_address),
                        this
                    )
                    return@setOnClickListener
                }
                !correctTimeSelected -> {
                    UiUtils.showSnackBar(
                        getString(R.string.error_choose_other_time),
                        this
                    )
                    return@setOnClickListener
                }
                !correctPaymentSelected -> {
                    if (presenter.profile.paymentType == "TEMP_CARD_BINDING_ON_CREATION") {
                        presenter.addCard(true)
                    } else {
                        UiUtils.showSnackBar(
                            getString(R.string.payment_type_select),
                            this
                        )
                    }
                }
                presenter.profile.paymentType == "TEMP_CARD_BINDING_ON_CREATION" -> presenter.addCard(
                    true
                )
                else -> {
                    popupAddress?.dismiss()
                    // Disabled only on this path so a second tap can't start another order.
                    // onResume, showPayment, showOrderTime, changeAddressIsSupportedStatus and
                    // most screen states enable it again.
                    it.isEnabled = false
                    createOrder()
                }
            }
        }
        // The pickup layout and the street field open the same selector. Debouncing stops a quick
        // double tap from running it twice.
        layout_pickup.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                onAddressSelectorClicked()
            }
        })
        ed_street.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                onAddressSelectorClicked()
            }
        })
        // Does nothing when the tariff has no bonus data. Otherwise the dialog gets the current
        // totalCost and reports back through BonusConfirmListener.
        btn_use.setOnClickListener {
            presenter.tariff.bonusData?.let { bonusData ->
                if (dialogBonusSelection.isNotShowing()) {
                    dialogBonusSelection =
                        BonusSelectionDialog(
                            totalCost,
                            bonusData,
                            BonusConfirmListener(this)
                        )
                    dialogBonusSelection?.show(supportFragmentManager)
                }
            }
        }
        l_passenger.hide()

        tv_time_value.setOnClickListener {
            if (dialogTimeSelection.isNotShowing()) {
                dialogTimeSelection = IntervalSelectionDialog(IntervalSelectedListener(this))
                dialogTimeSelection?.show(supportFragmentManager)
            }
        }
        // The adapter gets a copy of the payment list. Profile and currency are getters, so each
        // bind reads the presenter's current profile. A click casts the item to PaymentType, so
        // every item in the list must be one.
        paymentAdapter = BaseItemsAdapter(ArrayList(presenter.payments), object : PaymentMiniViewHolder.PaymentMiniListener {
            override val profile: Profile get() {
                return presenter.profile
            }

            override val currency: String get() {
                return BusinessUtils.getCurrencySymbol(this@ShopCheckoutActivity, presenter.profile.balanceCurrency)
            }

            override fun onItemClick(item: IHasId) {
                presenter.updatePayment(item as PaymentType)
            }
        })
        // With no item animator, the whole-list replacement in showPayment redraws without change
        // animations.
        rv_payment.itemAnimator = null
        rv_payment.adapter = paymentAdapter
        // Spacing depends on position. With three payments, item 0 gets 18dp left and 8dp right,
        // item 1 gets 8dp right and item 2 gets 16dp right. With one payment, position 0 matches
        // first and gets only 18dp left and 8dp right.
        rv_payment.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                when (position) {
                    0 -> {
                        outRect.left = 18.getDp()
                        outRect.right = 8.getDp()
                    }
                    presenter.payments.size - 1 -> outRect.right = 16.getDp()
                    else -> outRect.right = 8.getDp()
                }
            }
        })
        // Centers the selected payment in the list once it has been laid out
        globalListener = ViewTreeObserver.OnGlobalLayoutListener {
            // If the selected payment isn't in the list (index -1), or its view isn't laid out
            // yet, the listener stays registered and tries again on the next layout pass.
            val paymentList = presenter.payments
            val index = paymentList.indexOf(payment)
            if (index != -1) {
                if (rv_payment.layoutManager is androidx.recyclerview.widget.LinearLayoutManager) {
                    val layoutManager = rv_payment.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                    layoutManager.findViewByPosition(index)?.let { selectedView ->
                        val selectedPosition = rv_payment.getChildLayoutPosition(selectedView)
                        // This offset centres the item: in a 1080px list, a 300px item gets offset
                        // 540 - 150 = 390.
                        val offset = rv_payment.width / 2 - selectedView.width / 2
                        layoutManager.isSmoothScrollbarEnabled = true
                        layoutManager.scrollToPositionWithOffset(selectedPosition, offset)
                        // The listener removes itself after one successful scroll. showPayment
                        // adds it again whenever the selection changes.
                        rv_payment.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
                    }
                }
            }
        }
        // Runs last so the presenter starts after every view, adapter and listener above exists.
        presenter.init()
    }

    /**
     * Builds the comment, shows the confirmation dialog, writes the entered apartment details into
     * the presenter's current address for delivery orders, and then asks the presenter to create
     * the order.
     */
    override fun createOrder() {
        val comment = ed_comment.text.toString().trim()
        val tableNumber = ed_table.text?.toString()?.trim() ?: ""
        // The table number is added only for inside orders. The comment "Spicy" with table "5"
        // gives "Spicy.\n" then the table hint label, ": " and "5". With an empty comment, only
        // the hint label, ": " and "5" remain.
        val fullComment = comment +
                (if (comment.isNotEmpty() && tableNumber.isNotEmpty() && presenter.deliveryType == "inside") ".\n" else "") +
                (if (tableNumber.isNotEmpty() && presenter.deliveryType == "inside")
                    getString(R.string.hint_table_number) + ": " + tableNumber else "")
        if (confirmationDialog.isNotShowing()) {
            confirmationDialog?.show(supportFragmentManager)
        }
        // prepareAddresses runs before the current address is edited and before
        // presenter.createOrder is called.
        presenter.prepareAddresses()
        if (presenter.deliveryType == "delivery") {
            val currentAddress = presenter.currentAddress
            currentAddress.intercom = ed_intercom.text.toString()
            currentAddress.apt = ed_apt.text.toString().trim()
            currentAddress.porch = ed_porch.text.toString().trim()
            currentAddress.floor = ed_floor.text.toString().trim()
            presenter.updateCurrentAddress(currentAddress)
        }
        // An empty intercom field is sent as null, not as an empty string.
        presenter.createOrder(
            if (ed_intercom.length() == 0) null else ed_intercom.text.toString(),
            fullComment
        )
    }

    /**
     * Fills the table number from the app's external params, builds the two progress dialogs,
     * parses the bonus balance and decides whether the bonus rows show.
     */
    override fun initVars(profile: Profile, order: Order, tariff: Tariff) {
        val params = (application as ClientApp).externalParams
        if (params != null) {
            ed_table.setText(params.tableNumber.toString())
        }
        createCardDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.loading))
        }
        cardBindingDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.payment_request_link_card))
        }
        presenter.paymentBonuses = if (profile.bonusValue.isEmpty()) 0.0 else profile.bonusValue.replace(
            Regex("[^\\d-.]"),
            ""
        ).toDouble()
        if (tariff.bonusData == null) {
            findViewById<LinearLayout>(R.id.ll_bonus).hide()
            findViewById<View>(R.id.payment_bonus_divider).hide()
        } else {
            // A value below 1, such as "0.7", truncates to 0 and hides the bonus rows.
            val needShow = !(profile.bonusValue.isEmpty() || profile.bonusValue.replace(Regex("[^\\d-.]"), "").toDouble().toInt() == 0)
            ll_bonus.isVisible = needShow
            ll_bonus_discount.isVisible = needShow
            payment_bonus_divider.isVisible = needShow
        }
    }

    /**
     * Refreshes bonuses, payments, passengers and provider address, restores the address fields
     * and comment, and then works out whether the current address can take an order.
     */
    override fun onResume() {
        super.onResume()
        tv_delivery_price.text = "${RoundUtils.roundPrice(
            presenter.deliveryCost.toDouble()
        )} ${presenter.currency}"
        presenter.refreshBonusCount()
        presenter.refreshPaymentList()
        presenter.refreshPassengers()
        presenter.checkProviderAddress()
        // The order price is fetched only while no card-binding operation is pending;
        // enableBindCheckingProcess(false) clears operationId.
        if (presenter.operationId == null)
            presenter.getOrderPrice()
        setBonusValue()

        val address = presenter.currentAddress

        ed_apt.setText(address.apt)
        ed_porch.setText(address.porch)
        ed_floor.setText(address.floor)
        ed_intercom.setText(address.intercom)
        ed_comment.setText(presenter.order.comment)

        // The GPS, city and polygon checks fail only for delivery, so a pickup order with a GPS
        // address still passes. The enabled-provider-address and minimum-sum checks apply to every
        // delivery type.
        val gpsAllowed = !(address.isGps && presenter.deliveryType == "delivery")
        val inCity = !(!presenter.checkIfAddressIsInCity(address.location) && presenter.deliveryType == "delivery")
        val inPolygons =
            if (presenter.deliveryType == "delivery" && presenter.checkIfProviderAddressesHasPolygons(presenter.providerId)) {
                presenter.checkIfProviderAddressPolygonsContainsSelectedLocation(
                    presenter.order.providerAddressId!!,
                    presenter.currentAddress
                )
            } else {
                true
            }
        val providerAddressEnabled = presenter.checkIfProviderAddressesEnabled(presenter.order.providerAddressId!!)
        val minSumAvailable = presenter.checkMinSumAvailable(presenter.getProvider(), address, presenter.deliveryType)

        // All five checks must pass. Any single false keeps the action button showing the
        // choose-another-address message.
        correctAddressSelected = gpsAllowed && inCity && inPolygons && providerAddressEnabled && minSumAvailable

        // Enabled on every resume, which undoes the disable from the final branch of the click
        // handler.
        action_button.isEnabled = true
    }

    /**
     * Opens the address and shop selector with the provider, the current address, the delivery
     * type and the summary cost. A summary cost that is empty or not a number is passed as 0.0.
     */
    private fun onAddressSelectorClicked() {
        UiUtils.hideKeyboard(this, currentFocus)
        popupAddress?.dismiss()
        if (shopSelectionDialog.isNotShowing()) {
            shopSelectionDialog =
                AddressShopSelectionDialog(
                    presenter.getProvider(),
                    presenter.currentAddress,
                    null,
                    if (presenter.getSummaryCost().isNotEmpty()) presenter.getSummaryCost().toDoubleOrNull()
                        ?: 0.0 else 0.0,
                    presenter.deliveryType,
                    true,
                    object : AddressShopSelectionDialog.OnAddressUpdatedListener {
                        override fun cartListIsEmpty(): Boolean {
                            return presenter.cartList.isEmpty()
                        }

                        // Maps the chosen point to an address id for the current delivery type and
                        // asks the presenter whether the cart's products are available there.
                        override fun checkProductRemainders(address: Point): Boolean {
                            return presenter.checkRemaindersAvailable(
                                presenter.getNewAddressId(address, presenter.deliveryType)
                            )
                        }

                        override fun onAddressSelected(address: Point, deliveryType: String) {
                            // The delivery type goes to the presenter before the address ids below
                            // are computed from presenter.deliveryType.
                            presenter.setOrderDeliveryType(deliveryType)
                            if (address is Address) {
                                when (address.useType) {
                                    "FAKE" -> openAutocompleteDialog(deliveryType)
                                    "CURRENT" -> presenter.handleSelectedAddress(
                                        address,
                                        presenter.getNewAddressId(address, presenter.deliveryType)
                                    )
                                    else -> presenter.handleSelectedAddress(
                                        address,
                                        presenter.getNewAddressId(address, presenter.deliveryType)
                                    )
                                }
                            } else if (address is ProviderAddress) {
                                // For a shop address, the third argument of updateAddress is true
                                // when the products are not available at that address.
                                val newAddressId = presenter.getNewAddressId(address, presenter.deliveryType)
                                presenter.updateAddress(
                                    address,
                                    deliveryType,
                                    !presenter.checkRemaindersAvailable(newAddressId)
                                )
                            }
                        }
                    }
                )
            shopSelectionDialog?.show(supportFragmentManager)
        }
    }

    /**
     * Opens address search for point 0, with the current address label and coordinates as strings,
     * current-location search off and map selection on.
     */
    private fun openAutocompleteDialog(deliveryType: String) {
        if (autocompleteDialog.isNotShowing()) {
            popupAddress?.dismiss()
            val bundle = Bundle()
            bundle.apply {
                putInt("point_num_key", 0)
                putString("point_label", presenter.currentAddress.label)
                putBoolean("show_current_location", false)
                putBoolean("show_map_selection", true)
                putStringArrayList(
                    "user_coords",
                    arrayListOf(
                        presenter.currentAddress.lat.toString(),
                        presenter.currentAddress.lon.toString()
                    )
                )
            }
            autocompleteDialog = AutocompleteDialog.newInstance(bundle)
            autocompleteDialog?.listener = object : AutocompleteDialog.OnAddressSelectedListener {
                override fun onAddressSelected(address: Address, index: Int) {
                    // Picking on the map starts MapActivity for a result. onActivityResult then
                    // only calls refreshAddressView, so the presenter must read the map's choice
                    // itself.
                    if (address.useType == "SELECT_ON_THE_MAP") {
                        startActivityForResult(
                            Intent(this@ShopCheckoutActivity, MapActivity::class.java)
                                .putExtra("point_order_id", presenter.order.id)
                                .putExtra("selected_provider_id", presenter.providerId)
                                .putExtra("point_num_key", index),
                            AppConstants.REQUEST_CODE_ACTIVITY_MAP
                        )
                    } else {
                        presenter.handleSelectedAddress(
                            address,
                            presenter.getNewAddressId(address, presenter.deliveryType)
                        )
                    }
                }
            }
            autocompleteDialog?.show(supportFragmentManager)
        }
    }

    /**
     * Called by the presenter after it checks an address; the value is read by the action button's
     * first check.
     */
    override fun changeAddressIsSupportedStatus(addressIsSupported: Boolean) {
        correctAddressSelected = addressIsSupported
        action_button.isEnabled = true
    }

    /**
     * Replaces any earlier popup. The popup can't be focused or closed by an outside touch, so it
     * stays until its close button, an address dialog or order creation dismisses it.
     */
    override fun showPopup(text: String) {
        popupAddress?.dismiss()
        val popupWindow = PopupWindow(this)
        val rootView = layoutInflater.inflate(R.layout.popup_shop_address_not_supported, null)
        rootView.popup_card_view.alpha = 0.9f
        rootView.btn_close.setOnClickListener {
            popupWindow.dismiss()
        }
        rootView.tv_text.text = text
        popupWindow.apply {
            contentView = rootView
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            isOutsideTouchable = false
            isFocusable = false
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        // Posted so the anchor is laid out before showAsDropDown. The anchor is the street field
        // for delivery and the pickup block otherwise.
        layout_delivery.post {
            if (presenter.deliveryType == "delivery") {
                popupWindow.showAsDropDown(ed_street)
            } else {
                popupWindow.showAsDropDown(layout_pickup)
            }
            // The margins are applied after the popup is shown, once its content view has window
            // layout params that can be cast to MarginLayoutParams.
            val margin = resources.getDimensionPixelSize(R.dimen.space_medium_ml)
            (popupWindow.contentView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(margin, 0, margin, 0)
            }.also {
                popupWindow.contentView.layoutParams = it
            }
            popupWindow.dimBehind()
        }
        // Stored at once, before the posted show runs, so a dismiss in between still reaches this
        // popup.
        popupAddress = popupWindow
    }

    /**
     * While processing, polls requestOrderInfo: the first call is immediate and then one runs
     * every 5000 ms. When processing ends, polling stops, and the tracking screen opens if asked,
     * with order type SHOP.
     */
    override fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean) {
        if (processing) {
            runnableOrderInfo?.let { handlerOrderInfo?.removeCallbacks(it) }
            runnableOrderInfo = runnable {
                presenter.requestOrderInfo()
                // Inside the runnable helper, this is the Runnable itself, so each run schedules
                // the next one.
                handlerOrderInfo?.postDelayed(this, 5000L)
            }
            // A new main-looper Handler replaces the old one. The old runnable was already removed
            // above, so only one poll stays active.
            handlerOrderInfo = Handler(Looper.getMainLooper())
            handlerOrderInfo?.post(runnableOrderInfo!!)
        } else {
            runnableOrderInfo?.let { handlerOrderInfo?.removeCallbacks(it) }
            if (shouldStartTracking) {
                startTracking(presenter.order.orderId, presenter.order.orderNumber, "SHOP")
            }
        }
    }

    override fun showOrderCreationWarning() {
        showScreenState(ScreenState.Success())
        WarningDialog().show(supportFragmentManager)
    }

    override fun showWarning(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Stores the operation id and the order-creation flag, then opens the URL in a Custom Tab for
     * a result. onActivityResult uses operationId to check the binding when the tab returns. An
     * empty id or URL only shows the error toast.
     */
    override fun showWebScreen(orderId: String, url: String, withOrderCreation: Boolean) {
        if (orderId.isNotEmpty() && url.isNotEmpty()) {
            presenter.operationId = orderId
            presenter.createOrderOnCardIsBind = withOrderCreation
            val customTabColors = CustomTabColorSchemeParams.Builder()
                .setNavigationBarColor(getColorFromAttr(R.attr.content_bg))
                .setSecondaryToolbarColor(getColorFromAttr(R.attr.accent_bg))
                .setNavigationBarDividerColor(getColorFromAttr(R.attr.accent_bg))
                .setToolbarColor(getColorFromAttr(R.attr.content_bg))
                .build()
            val tabIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(customTabColors)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true)
                .build()
            tabIntent.intent.data = Uri.parse(url)
            startActivityForResult(tabIntent.intent, AppConstants.REQUEST_CODE_ADD_PAYMENT)
        } else {
            Toast.makeText(this, getString(R.string.error_adding_card), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * When enabled, shows the binding progress dialog and calls requestCardList at once and then
     * every 5000 ms. When disabled, stops the poll, shows the request-sent toast only if the
     * progress dialog was open, and clears operationId.
     */
    override fun enableBindCheckingProcess(enabled: Boolean) {
        if (enabled) {
            cardBindingDialog?.show()
            checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
            checkBindingTask = runnable {
                presenter.requestCardList()
                checkBindingHandler?.postDelayed(this, 5000L)
            }
            checkBindingHandler = Handler(Looper.getMainLooper())
            checkBindingHandler?.post(checkBindingTask!!)
        } else {
            checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
            cardBindingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    Toast.makeText(this, R.string.payment_adding_card_request_sent, Toast.LENGTH_SHORT).show()
                }
            }
            // Clearing operationId lets onResume fetch the order price again and stops
            // onActivityResult from rechecking the binding.
            presenter.operationId = null
        }
    }

    override fun showOrderTime(orderTime: String, isAllowToCreateOrder: Boolean?, isToday: Boolean?) {
        tv_time_value.text = orderTime
        correctTimeSelected = isAllowToCreateOrder ?: false
        action_button.isEnabled = true
    }

    private fun initToolbar() {
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.checkout_processing)
    }

    /**
     * Any request code other than the map and contact codes, including the Custom Tab's, triggers
     * a binding check, but only while an operation id is stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstants.REQUEST_CODE_ACTIVITY_MAP) {
            presenter.refreshAddressView()
        } else if (requestCode == RESULT_PICK_CONTACT) {
            passengerDialog?.onActivityResult(requestCode, resultCode, data)
        } else {
            presenter.operationId?.let {
                presenter.checkCardBinding(it)
            }
        }
    }

    override fun onChangeCartContent() {
        onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * A public_place address shows its city. Otherwise the label shows when it is not blank, and
     * the street when it is.
     */
    override fun showAddress(address: Address) {
        val streetValue = if (address.refinement == "public_place") address.city else
            if (address.label.trim().isNotEmpty()) address.label else address.street

        ed_street.setText(streetValue)
    }

    /**
     * Keeps an open selector dialog in sync with the type, then switches between the delivery and
     * pickup layouts. The first child of layout_pickup must be a TextView for the description
     * cast.
     */
    override fun showDeliveryType(deliveryType: String) {
        shopSelectionDialog?.selectedDeliveryType = deliveryType
        layout_delivery.visibility = if (deliveryType == "delivery") View.VISIBLE else View.GONE
        layout_pickup.visibility = if (deliveryType != "delivery") View.VISIBLE else View.GONE

        val tvPickupDescription = (layout_pickup.getChildAt(0) as TextView)
        tvPickupDescription.text = BusinessUtils.getDeliveryDescription(this, deliveryType)

        // The table row shows only for inside orders that came with external params.
        ly_table.visibility = if (deliveryType == "inside") {
            if ((application as ClientApp).externalParams != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        if (deliveryType != "delivery") {
            tv_finish_time.text = getString(R.string.pick_up_time)
            (tv_delivery_price.parent as View).hide()
            fillAddressLayout(presenter.getSelectedProviderAddress())
        } else {
            tv_finish_time.text = getString(R.string.delivery_time)
        }
    }

    /**
     * Label "Mall", street "Main" and house "5" give "Mall, Main 5"; with no label, the text is
     * "Main, 5". A non-empty periodText takes priority over the "first – second" working hours.
     */
    private fun fillAddressLayout(providerAddress: ProviderAddress) {
        if (providerAddress.label.isNotEmpty()) {
            tv_address_label.text = "${providerAddress.label}, ${providerAddress.street} ${providerAddress.house}"
        } else {
            tv_address_label.text = "${providerAddress.street}, ${providerAddress.house}"
        }
        val (first, second) = presenter.getWorkingHours(providerAddress)
        val defaultPeriod = "$first – $second"
        tv_period.text = if (!providerAddress.periodText.isNullOrEmpty()) {
            providerAddress.periodText
        } else {
            defaultPeriod
        }
    }

    /**
     * Shows the bonus count truncated to an integer, so "150.9" is shown as 150. An empty value
     * clears the text.
     */
    private fun setBonusValue() {
        tv_bonus_count.text =
            if (presenter.profile.bonusValue.isNotEmpty()) {
                resources.getString(
                    R.string.your_bonuses_counted,
                    presenter.profile.bonusValue.replace(Regex("[^\\d-.]"), "").toDouble().toInt()
                        .toString()
                )
            } else {
                ""
            }
    }

    /**
     * When the profile has no phone mask, it falls back to the RU country's mask and also writes
     * that country's name and code into the profile. Without that country, it uses the default
     * mask string. The switch is checked for a passenger order.
     */
    override fun showPassenger(orderForYourself: Boolean, passenger: Passenger?) {
        this.orderForYourself = orderForYourself
        var mask = presenter.profile.phoneMask
        if (mask.isEmpty()) {
            val country = presenter.getCountry("RU")
            if (country != null) {
                presenter.profile.country = (if (isRussianLocale) country.nameRu else country.nameEn) ?: ""
                presenter.profile.countryCode = "RU"
                mask = country.mask ?: ""
            } else {
                mask = getString(R.string.default_phone_mask)
            }
        }
        val phoneWithMask = InputMask(mask, presenter.profile.phone).newText
        sw_passenger.isChecked = !orderForYourself
        if (orderForYourself) {
            ed_client_name.text = presenter.profile.name
            ed_client_phone.text = phoneWithMask
        } else {
            // For a passenger order, the raw passenger phone is shown without the mask; a null
            // passenger leaves both fields empty.
            ed_client_name.text = passenger?.name
            ed_client_phone.text = passenger?.phone
        }
    }

    /**
     * Loading shows the confirmation dialog. Warning closes every dialog, shows the message and
     * enables the button. Error closes only the two progress dialogs, so the confirmation dialog
     * stays open and the button keeps its state.
     */
    override fun showScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading -> {
                if (confirmationDialog.isNotShowing()) {
                    confirmationDialog?.show(supportFragmentManager)
                }
                UiUtils.hideKeyboard(this, null)
            }
            is ScreenState.Warning -> {
                confirmationDialog?.dismiss()
                cardBindingDialog?.let { if (it.isShowing) it.dismiss() }
                createCardDialog?.let { if (it.isShowing) it.dismiss() }
                UiUtils.showSnackBar(screenState.errorMessage, this)
                action_button.isEnabled = true
            }
            is ScreenState.Error -> {
                cardBindingDialog?.let { if (it.isShowing) it.dismiss() }
                createCardDialog?.let { if (it.isShowing) it.dismiss() }
            }
            else -> {
                action_button.isEnabled = true
                if (confirmationDialog?.dialog?.isShowing == true)
                    confirmationDialog?.dismiss()
                // Action 0 reloads cards and shows the success toast, 1 shows the error toast, and
                // 20 starts binding polling. Other values, or no action, do nothing.
                screenState.action?.let {
                    when (it) {
                        0 -> {
                            presenter.requestCardList()
                            Toast.makeText(this, R.string.payment_adding_card_success, Toast.LENGTH_SHORT).show()
                        }
                        1 -> {
                            Toast.makeText(this, R.string.payment_adding_card_error, Toast.LENGTH_SHORT).show()
                        }
                        20 -> {
                            enableBindCheckingProcess(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading is ignored; any other state re-renders the bonus count from the profile.
     */
    override fun showBonusUpdateState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading -> {
            }
            else -> setBonusValue()
        }
    }

    /**
     * Opens tracking with CLEAR_TOP and NEW_TASK, then finishAffinity closes this activity and the
     * ones below it in the task.
     */
    override fun startTracking(orderId: String, orderNumber: String, orderType: String) {
        val intent = Intent(this, TrackingActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("id", orderId)
            .putExtra("number", orderNumber)
            .putExtra("type", orderType)
            .putExtra("arg_allow_back_action", true)
            .putExtra("arg_is_back_to_main", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        finishAffinity()
    }

    override fun showPayment(payment: PaymentType) {
        this.payment = payment
        // CARD_TERMINAL is treated as CARD_TERMINAL_ON_RECEIVE. Only INDEFINED leaves the payment
        // unselected, so every other type enables ordering.
        val paymentType = if (payment.paymentType == "CARD_TERMINAL") "CARD_TERMINAL_ON_RECEIVE" else payment.paymentType
        paymentAdapter?.setItem(ArrayList(presenter.payments))

        // Attached again after the list is replaced, so the new selection is centred on the next
        // layout.
        rv_payment.viewTreeObserver.addOnGlobalLayoutListener(globalListener)
        correctPaymentSelected = when (paymentType) {
            "INDEFINED" -> false
            else -> true
        }
        action_button.isEnabled = true
    }

    /**
     * The bonus discount is the truncated paymentBonuses. With summaryCost 1250.0 and bonuses
     * 200.7, the discount row shows 200 and the total shows 1050.
     */
    override fun showCostValue(summaryCost: Double, summaryCostNoDiscount: Double?, deliveryCost: Double?, discount: String?) {
        totalCost = summaryCost
        val bonusDiscount = presenter.paymentBonuses.toInt()
        tv_total_value.text = "${RoundUtils.roundPrice(summaryCostNoDiscount)} ${BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)}"
        deliveryCost?.let { tv_delivery_price.text = "${RoundUtils.roundPrice(it)} ${BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)}" }
        tv_bonus_discount_value.text = "$bonusDiscount ${BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)}"
        tv_total_cost_value.text = "${RoundUtils.roundPrice((summaryCost - bonusDiscount))} ${BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)}"
        // The total row hides only when there is no bonus discount and the discount is null or
        // "0".
        ll_total.isVisible = !(bonusDiscount == 0 && (discount == null || discount == "0"))
        ll_bonus_discount.isVisible = bonusDiscount != 0
        if (discount != null && discount != "0") {
            findViewById<LinearLayout>(R.id.ll_discount).show()
            tv_discount_value.text = "$discount%"
        }
    }

    override fun onStart() {
        super.onStart()
        scroll.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        scroll.viewTreeObserver.removeOnScrollChangedListener(this)
    }

    /**
     * The toolbar is raised once the content scrolls more than 10px and flat otherwise. Any
     * exception here is printed and ignored.
     */
    override fun onScrollChanged() {
        try {
            if (scroll.scrollY > 10) {
                toolbar.elevation = resources.getDimension(R.dimen.space_small_ms)
            } else {
                toolbar.elevation = 0F
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Stops card-binding polling and closes the confirmation dialog if it is open.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkBindingTask?.let { checkBindingHandler?.removeCallbacks(it) }
        if (confirmationDialog?.dialog?.isShowing == true)
            confirmationDialog?.dismiss()
    }
}
