/*
 * Shows a taxi order while the app is still searching for a driver, and lets the user offer a new
 * price or cancel the order. Moxy creates the presenter from the fragment arguments, and the
 * fragment implements the view callbacks it receives. While the fragment is started, two
 * main-thread handler loops ask the presenter for the order info and the driver responses. After a
 * price offer, a third loop checks the update request every second. Each order refresh updates the
 * title, the subtitle and the map, and can hand over to another tracking or detail screen once the
 * status leaves the searching state.
 */
package com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.RejectCause
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferDialog
import com.veltalix.demorestaurant.ui.dialog.reject_causes.RejectCausesDialog
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingInterface
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.ui.tracking.offers.OfferListActivity
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Needs a TrackingActivity host for the map, bottom-sheet and cancel-button calls, which cast
 * requireActivity() to it.
 */
class FakeTrackingTaxiFragment : MvpAppCompatFragment(R.layout.fragment_tracking_taxi_fake),
    MapFactory.MapFragmentCallback, FakeTrackingTaxiView, TrackingInterface {

    private val preferencesHelper: PreferencesHelper by inject()
    /**
     * Each handler is kept in a field beside its runnable, so a later call can remove exactly that
     * pending callback.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null
    private var handlerDriverResponses: Handler? = null
    private var runnableDriverResponses: Runnable? = null
    private var handlerUpdateOrder: Handler? = null
    private var runnableUpdateOrder: Runnable? = null
    /**
     * Shown while loading and dismissed on every other screen state; onViewCreated makes it
     * non-cancelable so the user cannot close it by hand.
     */
    var confirmationDialog = ConfirmationDialog(null, null)
    lateinit var orderId: String
    lateinit var number: String
    lateinit var orderType: String
    lateinit var offeredPrice: String
    lateinit var profile: Profile
    lateinit var tariff: Tariff
    lateinit var root: View

    /**
     * The factory also assigns orderId, number, orderType and offeredPrice, so these lateinit
     * fields are set only once it has run. A missing argument becomes the text "null" through
     * toString() and is passed on that way.
     */
    private val presenter by moxyPresenter {
        orderId = requireArguments().getString("id").toString()
        number = requireArguments().getString("number").toString()
        orderType = requireArguments().getString("type").toString()
        offeredPrice = requireArguments().getString("offered_price").toString()
        FakeTrackingTaxiPresenter(
            get(),
            get(),
            get(),
            get(),
            get(),
            orderId,
            orderType
        )
    }

    var currentLocation: LatLng? = null
    private var order: Order? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.root = view
        confirmationDialog.isCancelable = false
        requireView().findViewById<Button>(R.id.btn_offer_cost).setOnClickListener {
            // The dialog starts from the last cost seen by showOrder, or "0" before any order has
            // arrived.
            PriceOfferDialog(order?.summaryCost ?: "0",
                object : PriceOfferDialog.OnPriceOfferedListener {
                    override fun onPriceOffered(price: String) {
                        presenter.updateOrderRequest(price)
                    }
                }).show(requireActivity().supportFragmentManager)
        }
        // Runs after layout, because before that child bottoms are still 0. For example, if the
        // third child ends at 480 px and the spacing is 24 px, the sheet's peek height is 504 px.
        requireView().findViewById<LinearLayout>(R.id.content_fake_tracking).post {
            configBottomContainer(
                requireView().findViewById<LinearLayout>(R.id.content_fake_tracking).getChildAt(2).bottom
                        + resources.getDimensionPixelSize(R.dimen.space_large_m)
            )
        }
    }

    override fun initVars(profile: Profile, order: Order) {
        this.profile = profile
        val balanceCurrency = BusinessUtils.getCurrencySymbol(requireActivity(), profile.balanceCurrency)
        requireView().findViewById<TextView>(R.id.tv_price).text = getString(
            R.string.price_offer_price,
            RoundUtils.roundPrice(order?.summaryCost?.toDouble()),
            balanceCurrency
        )
    }

    override fun onCancelSelected() {
        // Cancelling is offered only for these three statuses; for any other status, or before the
        // first showOrder, the tap does nothing.
        if (order?.status in arrayListOf("new", "pre_order", "car_assigned")) {
            RejectCausesDialog(object : RejectCausesDialog.OnRejectCauseSelectedListener {
                override fun onReject(causeItem: RejectCause) {
                    presenter.rejectOrderRequest(
                        causeItem.code,
                        if (causeItem.code == "51") causeItem.text else ""
                    )
                }
            }).show(requireActivity().supportFragmentManager)
        }
    }

    override fun onContactUsSelected() {
        val phoneNumber = presenter.getDispatcherPhone()
        if (phoneNumber.isNotEmpty()) {
            // ACTION_DIAL opens the dialer with the number filled in and a "+" in front, but does
            // not place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$phoneNumber")))
        } else {
            UiUtils.showSnackBar(
                getString(R.string.error_phone_is_not_available),
                requireActivity()
            )
        }
    }

    override fun isAllowChat(): Boolean {
        return false
    }
    override fun isAllowCancel(): Boolean {
        return true
    }
    override fun isAllowContactUs(): Boolean {
        // The contact option is allowed only when the stored value is exactly "0".
        return preferencesHelper.getText("SHOW_CALL_BUTTON") == "0"
    }
    override fun isShowMap(): Boolean {
        return true
    }

    override fun showChangeButtonState(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.btn_offer_cost).isEnabled = enabled
    }

    // Polls the order info every 5 s and the driver responses every 3 s
    override fun initCheckingOrderInfo(processing: Boolean) {
        // Removing any earlier callbacks first means a repeated start does not run two loops in
        // parallel.
        if (processing) {
            runnableOrderInfo?.let {
                handlerOrderInfo?.removeCallbacks(it)
            }
            runnableDriverResponses?.let {
                handlerDriverResponses?.removeCallbacks(it)
            }
            runnableOrderInfo = runnable {
                presenter.requestOrderInfo()
                handlerOrderInfo?.postDelayed(this, 5000)
            }

            val handler = Handler(Looper.getMainLooper())
            // Posting instead of calling the runnable directly lets the handler field be assigned
            // before the first run, which then uses that field to schedule the next one. This
            // holds when the method is called on the main thread.
            handler.post(runnableOrderInfo!!)
            handlerOrderInfo = handler
            runnableDriverResponses = runnable {
                presenter.getDriverResponsesList()
                handlerDriverResponses?.postDelayed(this, 3000)
            }

            val handlerDriverResponses = Handler(Looper.getMainLooper())
            handlerDriverResponses.post(runnableDriverResponses!!)
            this.handlerDriverResponses = handlerDriverResponses
        } else {
            // Stopping only removes the pending callbacks; the handlers and runnables stay, and
            // the next start replaces them.
            runnableOrderInfo?.let {
                handlerOrderInfo?.removeCallbacks(it)
            }
            runnableDriverResponses?.let {
                handlerDriverResponses?.removeCallbacks(it)
            }
        }
    }

    /**
     * Started after a price offer to poll the result of the update request every second. A null
     * requestId only cancels the earlier loop and starts no new one.
     */
    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        if (processing) {
            runnableUpdateOrder?.let {
                handlerUpdateOrder?.removeCallbacks(it)
            }
            requestId?.let { request ->
                runnableUpdateOrder = runnable {
                    presenter.updateOrderRequestResult(request)
                    handlerUpdateOrder?.postDelayed(this, 1000)
                }

                val handler = Handler(Looper.getMainLooper())
                handler.post(runnableUpdateOrder!!)
                handlerUpdateOrder = handler
            }
        } else {
            runnableUpdateOrder?.let {
                handlerUpdateOrder?.removeCallbacks(it)
            }
        }
    }

    /**
     * NO_HISTORY keeps the offer list out of the back stack, and the extra flag turns off its back
     * action.
     */
    override fun showOfferList() {
        val intent = Intent(activity, OfferListActivity::class.java)
            .putExtra("id", requireArguments().getString("id"))
            .putExtra("number", requireArguments().getString("number"))
            .putExtra("arg_allow_back_action", false)
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(intent)
    }

    /**
     * profile must already be set by initVars, or this access throws. The price goes through the
     * same rounding and currency formatting as in initVars.
     */
    override fun showOfferedPrice(offeredPrice: String?) {
        val balanceCurrency = BusinessUtils.getCurrencySymbol(requireActivity(), profile.balanceCurrency)
        requireView().findViewById<TextView>(R.id.tv_price).text = getString(
            R.string.price_offer_price,
            RoundUtils.roundPrice(offeredPrice?.toDouble()),
            balanceCurrency
        )
    }

    /**
     * Order and driver polling follows the visible lifecycle: it starts in onStart and stops in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        initCheckingOrderInfo(true)
    }

    override fun onStop() {
        super.onStop()
        initCheckingOrderInfo(false)
    }

    /**
     * The update-order loop is stopped only here, so it keeps running while the fragment is
     * stopped.
     */
    override fun onDestroy() {
        initCheckingUpdateOrder(false, null)
        super.onDestroy()
    }

    override fun showScreenState(screenState: ScreenState) {
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(requireActivity(), null)
                // The check stops a second show of the same dialog instance when several Loading
                // states arrive in a row.
                if (confirmationDialog.isNotShowing())
                    confirmationDialog.show(requireActivity().supportFragmentManager)
            }
            is ScreenState.Warning -> {
                confirmationDialog.dismiss()
                UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
            }
            is ScreenState.Error -> {
                confirmationDialog.dismiss()
            }
            else -> {
                confirmationDialog.dismiss()
                // Any other state that carries an action leaves tracking: it opens the main taxi
                // screen with status checking turned off and finishes this activity.
                screenState.action?.let {
                    val intent = Intent(requireActivity(), MainTaxiActivity::class.java)
                        .addFlags(0)
                        .putExtra("arg_checking_order_status_required", false)
                    startActivity(intent)
                    activity?.finish()
                }
            }
        }
    }

    /**
     * If the host's map controller is null, both calls are skipped.
     */
    override fun showAddressList(addressList: List<Address>, withRipple: Boolean) {
        (requireActivity() as TrackingActivity).mapContoller?.setAddressList(addressList)
        (requireActivity() as TrackingActivity).mapContoller?.onUpdatePoints(withRipple)
    }

    override fun showOrder(order: Order) {
        this.order = order
        (requireActivity() as TrackingActivity).mapContoller?.setOrder(order)
        // Status id "108" selects the car-not-found text that suggests raising the price; every
        // other status shows the searching text.
        if (order.statusId == "108") {
            requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.car_not_found)
            requireView().findViewById<TextView>(R.id.tv_subtitle).text =
                getString(R.string.recommended_increasing_price)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.search_suitable_executor)
            requireView().findViewById<TextView>(R.id.tv_subtitle).text =
                getString(R.string.search_suitable_executor_subtitle)
        }
        // An executing status without a driver keeps this screen open. One with a driver reopens
        // TrackingActivity for the same order. Any status outside the executing set moves on to
        // the order details.
        if (order.status in BusinessConstants.STATUSES_EXECUTING) {
            if (order.status in BusinessConstants.STATUSES_EXECUTING_WITH_DRIVER) {
                activity?.finish()
                activity?.startActivity(
                    Intent(requireActivity(), TrackingActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", requireArguments().getString("id").toString())
                        .putExtra("number", requireArguments().getString("number").toString())
                        .putExtra("type", "TAXI")
                        .putExtra("arg_allow_back_action", true)
                        .putExtra("arg_is_back_to_main", true)
                )
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        } else {
            // The detail screen gets the order's own id and number, not the fragment arguments,
            // and this activity is finished afterwards.
            startActivity(
                Intent(requireActivity(), DetailOrderActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("id", order.orderId)
                    .putExtra("number", order.orderNumber)
                    .putExtra("type", "TAXI")
                    .putExtra("arg_allow_back_action", true)
                    .putExtra("arg_is_back_to_main", true)
            )
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            activity?.finish()
        }
    }

    /**
     * Moves the map offset by the same peek height as the sheet so both line up, then collapses
     * the sheet to that height; it does nothing when the host is not a TrackingActivity.
     */
    private fun configBottomContainer(peekHeight: Int) {
        activity?.run {
            if (this is TrackingActivity) {
                mapContoller?.setOffset(peekHeight)
                setPeekHeight(peekHeight)
                behaviorContent?.isFitToContents = true
                behaviorContent?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * GONE instead of INVISIBLE, so the hidden cancel button also gives up its space in the bottom
     * controls.
     */
    override fun showRejectButton(show: Boolean) {
        (requireActivity() as TrackingActivity).bottomControls?.findViewById<TextView>(R.id.btn_cancel_order)?.run {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
