/*
 * Shows the details of one order and lets the user cancel it, call the dispatcher, open the trip
 * report, tip the worker and rate the order. Intent extras supply the order id, type, number, tips
 * flag, title and two back-navigation flags; these configure the Moxy presenter, the toolbar and
 * how back presses are handled. The presenter loads the data and drives the screen through the
 * DetailOrderView callbacks (showOrder, showAddressList, showTips, showRating, showScreenState and
 * others). The activity renders those results and sends user choices from the reject-cause,
 * tip-confirmation and review dialogs back to the presenter. The order kept by showOrder is the
 * state the cancel button reads, so cancelling does nothing until the first showOrder call.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.order.RejectCause
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.AddressItemToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.TipsValuesToTipsMapper
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.address_selection.AddressSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.reject_causes.RejectCausesDialog
import com.veltalix.demorestaurant.ui.dialog.review.ReviewDialog
import com.veltalix.demorestaurant.ui.dialog.tips_confirmation.TipsConfirmationDialog
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.detail_order.list.TipAdapter
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.MapHelper
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.activity_order_detail.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin
import java.text.SimpleDateFormat
import java.util.Locale

class DetailOrderActivity : MvpLocalizedCompatActivity(R.layout.activity_order_detail), DetailOrderView {

    /**
     * The lambda runs when the presenter is first created; it fills id, type, number and
     * withShowTips from the extras before building the presenter, because id, type and
     * withShowTips are passed to its constructor.
     */
    private val presenter by moxyPresenter {
        // String.valueOf turns a missing "id" extra into the text "null" rather than a null value;
        // the extras bundle itself must exist or the !! throws.
        id = java.lang.String.valueOf(intent.extras!!.getString("id"))
        type = java.lang.String.valueOf(intent.extras!!.getString("type"))
        number = java.lang.String.valueOf(intent.extras!!.getString("number"))
        withShowTips = intent.extras!!.getBoolean(WITH_SHOW_TIPS)
        // Every dependency comes from the root Koin scope, so the presenter shares those instances
        // with the rest of the app rather than getting instances tied to this activity.
        val mContext = getKoin().scopeRegistry.rootScope.get<Context>()
        val mProfileRepository = getKoin().scopeRegistry.rootScope.get<ProfileRepository>()
        val mOrderRepository = getKoin().scopeRegistry.rootScope.get<OrderRepository>()
        val mTenantRepository = getKoin().scopeRegistry.rootScope.get<TenantRepository>()
        val mAddressMapper = getKoin().scopeRegistry.rootScope.get<AddressItemToAddressMapper>()
        val mTipsMapper = getKoin().scopeRegistry.rootScope.get<TipsValuesToTipsMapper>()
        val mPreferencesHelper = getKoin().scopeRegistry.rootScope.get<PreferencesHelper>()
        DetailOrderPresenter(
            mContext, mProfileRepository, mOrderRepository, mTenantRepository,
            mAddressMapper, mTipsMapper, mPreferencesHelper, id, type, withShowTips
        )
    }

    /**
     * Only the presenter factory above assigns this, so it is false until the presenter has been
     * created.
     */
    private var withShowTips = false

    companion object {
        /**
         * Intent extra key for the boolean that withShowTips is read from.
         */
        const val WITH_SHOW_TIPS = "WITH_SHOW_TIPS"
    }

    private var addressSelectionDialog: AddressSelectionDialog? = null

    /**
     * Kept so that a rating tap can check whether a review dialog is already open before creating
     * another one.
     */
    private var reviewDialog: ReviewDialog? = null
    /**
     * From the "arg_is_back_to_main" extra; when true, back opens the main screen instead of
     * returning to the previous activity.
     */
    private var isBackToMain = true
    /**
     * From the "arg_allow_back_action" extra; when false, both the toolbar up arrow and the system
     * back press do nothing.
     */
    private var allowBackAction = true
    private var costingData = ""
    /**
     * Kept so the tip dialog callbacks and onTipsSent can clear the selected tip after a rejection
     * or a failed send.
     */
    var tipAdapter: TipAdapter? = null

    /**
     * Holds the "title" extra (default is a single space); showOrder later replaces the toolbar
     * title with the tariff name.
     */
    lateinit var titleText: String
    lateinit var id: String
    lateinit var type: String
    lateinit var number: String

    /**
     * Set only by showOrder; null until the presenter has delivered the order.
     */
    private var order: Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = java.lang.String.valueOf(intent.extras!!.getString("id"))
        type = java.lang.String.valueOf(intent.extras!!.getString("type"))
        // The single-space default keeps the toolbar title from being empty when the extra is
        // missing.
        titleText = intent.extras!!.getString("title", " ")
        isBackToMain = intent.extras!!.getBoolean("arg_is_back_to_main", true)
        allowBackAction = intent.extras!!.getBoolean("arg_allow_back_action", true)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(allowBackAction)
        supportActionBar?.title = titleText
        // Raises the toolbar only after the content has scrolled more than 10 px, so it sits flat
        // while the screen is at the top.
        scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            if (scroll.scrollY > 10) {
                toolbar.elevation = resources.getDimension(R.dimen.space_small_ms)
            } else {
                toolbar.elevation = 0f
            }
        })

        addresses_block.setOnClickListener {
            // The results are evaluated but not acted upon
            presenter.addressList.toMutableList()
            BusinessConstants.STATUSES_FINISHED.contains(presenter.order.status)
            addressSelectionDialog.isNotShowing()
        }

        // The click is ignored until showOrder has stored an order.
        btn_cancel_order.setOnClickListener {
            val order: Order = this.order ?: return@setOnClickListener
            // Only these three statuses open the reject-cause dialog; any other status, including
            // "car_at_place", does nothing on click.
            when (order.status) {
                "new", "pre_order", "car_assigned" -> {
                    val dialog = RejectCausesDialog(object: RejectCausesDialog.OnRejectCauseSelectedListener {
                        override fun onReject(causeItem: RejectCause) {
                            // The cause text is sent only for code "51"; every other code sends an
                            // empty string alongside the cause code.
                            presenter.rejectOrderRequest(
                                causeItem.code,
                                if (causeItem.code == "51") causeItem.text else ""
                            )
                        }
                    })
                    // The dialog's class name is used as the fragment tag.
                    dialog.show(supportFragmentManager, dialog.javaClass.simpleName)
                }
                "car_at_place" -> {
                }
            }
        }

        // The dispatcher button starts hidden; showOrder shows it for executing statuses and
        // showRejectButton(false) hides it again.
        btn_call_dispatcher.setOnClickListener { onCallDispatcherClick(it) }
        btn_call_dispatcher.hide()
    }

    private fun onCallDispatcherClick(view: View) {
        // An empty phone number shows a snackbar instead of opening the dialer.
        if (presenter.getDispatcherPhone().isNotEmpty()) {
            // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed
            // and the user still has to place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${presenter.getDispatcherPhone()}"))
            startActivity(intent)
        } else {
            UiUtils.showSnackBar(getString(R.string.error_phone_is_not_available), this)
        }
    }

    /**
     * Only the first address is rendered as text, so the list must not be empty; the whole list
     * goes to the static map.
     */
    override fun showAddressList(addressList: List<Address>, order: Order) {
        // "FAKE" and GPS addresses show their raw label; other addresses get a two-line HTML block
        // with the street and house on top and the city below.
        tv_search_address.text = if (addressList[0].useType != "FAKE"
            && !addressList[0].isGps) {
            // The house is appended only when the label does not already contain it; for example,
            // label "Main St" with house "5" becomes "Main St, 5".
            UiUtils.fromHtml(
                if (!(addressList[0].label).contains(addressList[0].house))
                    "<font color='$primaryColor'>${addressList[0].label}, ${addressList[0].house}" +
                            "</font><br/>" +
                            "<font color='$secondaryColor'>${addressList[0].city}</font>"
                else
                    "<font color='$primaryColor'>${addressList[0].label}</font><br/>" +
                            "<font color='$secondaryColor'>${addressList[0].city}</font>"
            )
        } else {
            addressList[0].label
        }

        // Both branches hide the same add-address controls, so this screen shows no way to add or
        // change stops.
        ic_add_address.hide()
        if (addressList.size > 1) {
            ic_last_address.hide()
            tv_add_address.hide()
            vertical_view.hide()
        }else {
            ic_last_address.hide()
            tv_add_address.hide()
            ic_add_address.hide()
            vertical_view.hide()
        }

        // Glide loads a static map image built from the profile, every address and the order into
        // iv_map.
        GlideApp.with(this)
            .load(
                MapHelper.getStaticMapUri(
                    this,
                    presenter.profile,
                    addressList,
                    order,
                    ""
                )
            )
            .into(iv_map)
    }

    /**
     * Three steps go left to right: the first is active for early statuses, the middle one for
     * executing statuses, and the last one for "completed" or "rejected". Only the active step is
     * enabled and gets the content_text colour.
     */
    private fun showStatus(status: String) {
        // For a completed order all three steps use the accept drawable and only the right step is
        // enabled.
        if (status == "completed") {
            img_left.setEnabled(false)
            img_center.setEnabled(false)
            img_right.setEnabled(true)
            img_left.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_center.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_right.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))

            status_left.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
            status_center.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
            status_right.setTextColor(getColorFromAttr(this, R.attr.content_text))
        } else if (status == "rejected") {
            // A rejected order shows the cancelled drawable and the rejected label on the right
            // step; the earlier steps still show accept.
            img_left.setEnabled(false)
            img_center.setEnabled(false)
            img_right.setEnabled(true)
            status_right.setText(getString(R.string.status_rejected))
            img_left.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_center.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_right.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_cancelled, theme))

            status_left.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
            status_center.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
            status_right.setTextColor(getColorFromAttr(this, R.attr.content_text))
        } else if (BusinessConstants.STATUSES_EXECUTING.contains(status)) {
            // An executing order enables the middle step; the right step keeps the cancelled
            // drawable until the order finishes.
            img_left.setEnabled(false)
            img_center.setEnabled(true)
            img_right.setEnabled(false)
            img_left.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_center.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_right.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_cancelled, theme))

            status_left.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
            status_center.setTextColor(getColorFromAttr(this, R.attr.content_text))
            status_right.setTextColor(getColorFromAttr(this, R.attr.content_stroke))
        } else {
            // Any other status, such as "new" or "pre_order", leaves only the first step active
            // and draws the later two as cancelled.
            img_left.setEnabled(true)
            img_left.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_accept, theme))
            img_center.setEnabled(false)
            img_center.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_cancelled, theme))
            img_right.setEnabled(false)
            img_right.setImageDrawable(ResourcesCompat.getDrawable(resources,
                R.drawable.selector_status_cancelled, theme))

            status_left.setTextColor(getColorFromAttr(this, R.attr.content_text))
            status_center.setTextColor(getColorFromAttr(this, R.attr.content_stroke2))
            status_right.setTextColor(getColorFromAttr(this, R.attr.content_stroke2))
        }
    }

    /**
     * Opens the live tracking screen for this order and closes the detail screen so it is not left
     * on the back stack.
     */
    override fun startTracking(orderId: String, orderNumber: String, orderType: String) {
        // Back navigation on the tracking screen is turned off only for "TAXI_OFFERED" orders, and
        // back there always leads to the main screen.
        startActivity(Intent(this, TrackingActivity::class.java)
            .putExtra("arg_allow_back_action", orderType != "TAXI_OFFERED")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("id", orderId)
            .putExtra("number", orderNumber)
            .putExtra("type", orderType)
            .putExtra("arg_is_back_to_main", true))
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun showOrder(order: Order, carData: CarData?) {
        this.order = order
        // showStatus must run first, because the statusId "38" case below overwrites the
        // right-hand icon and label that it sets.
        showStatus(order.status)

        // "pre_order" comes first, so a pre-order shows the cost hint even if its statusId is
        // "38".
        when {
            order.status == "pre_order" -> {
                l_paid.hint = getString(R.string.hint_cost)
            }
            order.statusId == "38" -> {
                l_paid.hint = getString(R.string.debt_order)
            }
            else -> {
                l_paid.hint = getString(R.string.full_cost)
            }
        }

        // This icon and the not-paid label replace whatever showStatus put on the right step.
        if (order.statusId == "38") {
            img_right.setImageResource(R.drawable.ic_alert_red_circle)
            status_right.text = getString(R.string.status_not_paid)
        }

        // The dispatcher button is only ever shown here; other statuses leave it in whatever state
        // it already has.
        if (BusinessConstants.STATUSES_EXECUTING.contains(order.status)) {
            btn_call_dispatcher.show()
        }

        // An empty order number hides the whole number row instead of showing a blank value.
        if (order.orderNumber.isNotEmpty()) {
            tv_number.setText(order.orderNumber)
        } else {
            l_number.hide()
        }

        tv_payment.setText(BusinessUtils.getPaymentLabel(this, order.paymentType))

        // A summary cost that is not a number is rounded as 0.0, while a null summary cost gives a
        // null price.
        val price = order.summaryCost?.let {
            RoundUtils.roundPrice(it.toDoubleOrNull() ?: 0.0)
        }
        if (price != null) {
            val currencySymbol = BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)
            tv_paid.setText(getString(R.string.price_offer_price, price, currencySymbol))
        } else {
            // INVISIBLE rather than GONE keeps the cost row's space in the layout.
            l_paid.visibility = View.INVISIBLE
        }
        // The tariff name replaces the title taken from the intent extra; a null tariff name falls
        // back to a single space.
        supportActionBar?.title = order.tariffName ?: " "
        // The server time uses day.month.year with seconds and is shown as day, full month name
        // and time in the device locale.
        val serverFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        val displayFormat = SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault())
        // orderTime must match the server pattern; SimpleDateFormat.parse throws ParseException
        // when the text cannot be parsed.
        val date = serverFormat.parse(order.orderTime)
        tv_date.setText(displayFormat.format(date))

        // Without car data the driver row, car text and rating are all hidden.
        if (carData != null) {
            // The driver row is shown only for a non-empty name; a null name counts as empty
            // because of the == true check.
            l_driver.visibility = if (carData.driverFio?.isNotEmpty() == true) View.VISIBLE else View.GONE
            tv_driver.setText(carData.driverFio)

            tv_car.visibility = if (carData.carDescription?.isNotEmpty() == true) View.VISIBLE else View.GONE
            tv_car.text = carData.carDescription

            // The rating text is set even when hidden, so a null rating becomes the text "null" in
            // a view the user cannot see.
            tv_rating.visibility = if (carData.raiting == null) View.GONE else View.VISIBLE
            tv_rating.text = carData.raiting.toString()
        } else {
            l_driver.hide()
            tv_car.hide()
            tv_rating.hide()
        }
    }

    /**
     * Hiding the cancel button also hides the dispatcher button; showing it again does not bring
     * the dispatcher button back.
     */
    override fun showRejectButton(show: Boolean) {
        btn_cancel_order.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            btn_call_dispatcher.hide()
        }
    }

    /**
     * Shows the receipt link; reportUrl is passed to BrowseActivity as is, even when it is null.
     */
    override fun showReportButton(reportUrl: String?) {
        receipt_divider.show()
        tv_receipt.show()
        tv_receipt.setOnClickListener {
            startActivity(
                Intent(this, BrowseActivity::class.java)
                    .putExtra("type", "ORDER_REPORT")
                    .putExtra("title", getString(R.string.trip_report))
                    .putExtra("url", reportUrl)
            )
        }
    }

    /**
     * Fills the tip picker; each pair holds a tip type and its amount, and summaryCost is passed
     * to the confirmation dialog.
     */
    override fun showTips(tipList: List<Pair<WorkerTipsType, Float>>, summaryCost: String) {
        tipAdapter = TipAdapter(tipList, object : TipAdapter.TipListener {
            override fun onTipSelected(tip: Pair<WorkerTipsType, Float>) {
                // Choosing a tip opens a confirmation dialog each time; nothing is sent until the
                // user accepts.
                TipsConfirmationDialog(
                    presenter.profile,
                    tip,
                    summaryCost,
                    object : TipsConfirmationDialog.TipActionListener {
                        // The tip is sent as the enum name and the float amount as text, so 5f is
                        // sent as "5.0". The presenter reports the outcome through onTipsSent.
                        override fun onTipAccepted() {
                            presenter.sendTipForWorker(
                                tip.first.name,
                                tip.second.toString()
                            )
                        }

                        // Declining the confirmation clears the selection so the same tip can be
                        // chosen again.
                        override fun onTipRejected() {
                            tipAdapter?.clearCheckState()
                        }
                    }).show(supportFragmentManager)
            }
        }).apply {
            // The adapter gets the profile's balance currency to show next to each amount.
            currency = presenter.profile.balanceCurrency
        }
        // The flexbox layout wraps tips across rows and spreads them evenly across each row.
        rv_tips.layoutManager = FlexboxLayoutManager(this).apply {
            justifyContent = JustifyContent.SPACE_EVENLY
        }
        rv_tips.adapter = tipAdapter
        layout_worker_tips.show()
    }

    /**
     * A successful send hides the tips block; a failure keeps it and only clears the selected tip
     * so the user can retry.
     */
    override fun onTipsSent(success: Boolean) {
        if (success) {
            layout_worker_tips.hide()
        } else {
            tipAdapter?.clearCheckState()
        }
    }

    /**
     * A non-null rating means the order is already rated, so the rating block is hidden; null
     * shows the stars and attaches the listener.
     */
    override fun showRating(rating: Int?) {
        l_rating.visibility = if (rating != null) View.GONE else View.VISIBLE
        if (rating == null) {
            // The listener reacts only to user touches; resetting the stars below also fires it,
            // with fromUser false, which the first check ignores.
            l_rating.findViewById<AppCompatRatingBar>(R.id.rb_review)
                .setOnRatingBarChangeListener { _, rate, fromUser ->
                    if (!fromUser) return@setOnRatingBarChangeListener
                    // The stars are reset to 0 so the bar does not keep the chosen value; the
                    // rating itself goes to the review dialog.
                    l_rating.findViewById<AppCompatRatingBar>(R.id.rb_review).rating = 0f
                    // A new review dialog is created only when none is showing, so repeated taps
                    // do not stack dialogs.
                    if (reviewDialog.isNotShowing()) {
                        // The dialog gets this order's id and the tapped rate; on success a
                        // snackbar is shown and the rating block is hidden, and on failure the
                        // block stays.
                        reviewDialog = ReviewDialog(id, rate, object: ReviewDialog.OnOrderRatedListener {
                            override fun onOrderRated(success: Boolean) {
                                if (success) {
                                    UiUtils.showSnackBar(getString(R.string.button_done), this@DetailOrderActivity)
                                    l_rating.hide()
                                }
                            }
                        })
                        reviewDialog!!.show(supportFragmentManager)
                    }
                }
        }
    }

    /**
     * Maps the presenter's screen state onto the fullscreen overlay.
     */
    override fun showScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading -> {
                // Loading covers the content with the loading overlay.
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "LOADING", null, null
                )
            }
            is ScreenState.Warning -> {
                // A warning hides the overlay and shows the error message in a snackbar.
                UiUtils.changeFullscreenDialogState(
                    fullscreen_dialog,
                    "HIDDEN", null, null
                )
                UiUtils.showSnackBar(screenState.errorMessage, this)
            }
            else -> UiUtils.changeFullscreenDialogState(
                fullscreen_dialog,
                "HIDDEN",
                null, null
            )
        }
    }

    /**
     * The toolbar up arrow also leads here through onSupportNavigateUp, so both follow the same
     * back rules.
     */
    override fun onBackPressed() {
        // When back is not allowed, the press is swallowed and the screen stays open.
        if (allowBackAction) {
            if (isBackToMain) {
                // Starts the main screen with order-status checking turned off, then finishes this
                // screen.
                startActivity(
                    BusinessUtils.getMainScreenIntent(this)
                        .addFlags(0)
                        .putExtra("arg_checking_order_status_required", false)
                )
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Always returns true, so the toolbar up arrow is handled here and not by default navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
