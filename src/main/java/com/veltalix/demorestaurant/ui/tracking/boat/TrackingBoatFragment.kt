/*
 * Shows the live state of one order in the bottom panel of a tracking screen: a title, a subtitle,
 * a payment block and a three-step status indicator, while map changes go to the host
 * TrackingActivity's map controller. The moxy presenter is built lazily from the "id" and "type"
 * arguments and reports back through the TrackingBoatView callbacks, chiefly showOrder, which also
 * caches the order read by isShowMap and onCancelSelected. Two self-reposting runnables on the
 * main looper poll the presenter: order info every 5 seconds between onStart and onStop, and the
 * result of an order update every second while initCheckingUpdateOrder reports processing.
 * Cancelling runs from a reject-cause dialog to a non-cancelable confirmation dialog and then to
 * presenter.rejectOrderRequest; initCheckingUpdateOrder later drives that dialog's progress and
 * dismisses it.
 */
package com.veltalix.demorestaurant.ui.tracking.boat

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.order.RejectCause
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.dialog.call.CallDialog
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.ui.dialog.reject_causes.RejectCausesDialog
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingInterface
import com.veltalix.demorestaurant.ui.tracking.detail_order.DetailOrderActivity
import com.veltalix.demorestaurant.ui.tracking.offers.OfferListActivity
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show as showView

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * The host must be a TrackingActivity: showRejectButton, showAdditionalInfo and showOrder cast the
 * activity with a hard `as`, which throws for any other host, while the other methods use `as?`
 * and do nothing instead.
 */
class TrackingBoatFragment :
    MvpAppCompatFragment(R.layout.fragment_tracking_boat),
    MapFactory.MapFragmentCallback,
    TrackingBoatView, TrackingInterface {

    /**
     * Assigned in onViewCreated; showOrder reads every view through it, so a showOrder call before
     * the view exists would throw because the lateinit is still unset.
     */
    private lateinit var root: View

    /**
     * Lazily resolved from Koin; showOrder uses it only to check whether "SHOW_TAXIMETER_PRICE" is
     * enabled.
     */
    val preferencesHelper by inject<PreferencesHelper>()

    /**
     * Both lateinit ids are set only inside the presenter factory below, so they exist only once
     * the presenter has been created; a missing argument becomes the text "null" through
     * toString().
     */
    private lateinit var orderId: String
    private lateinit var orderType: String
    /**
     * Last order passed to showOrder; while it is null, onCancelSelected does nothing.
     */
    private var order: Order? = null

    /**
     * The factory runs once, on the first access to presenter; the five get() calls let Koin
     * resolve the constructor's dependencies by parameter type.
     */
    private val presenter by moxyPresenter {
        orderId = requireArguments().getString("id").toString()
        orderType = requireArguments().getString("type").toString()
        TrackingBoatPresenter(
            get(),
            get(),
            get(),
            get(),
            get(),
            orderId,
            orderType
        )
    }

    /**
     * Keeps the view for showOrder and reads the medium font size in pixels, which showOrder
     * applies as the AbsoluteSizeSpan of the payment description.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view
        textSizeSmall = requireActivity().resources.getDimensionPixelSize(R.dimen.font_size_medium)

    }

    /**
     * Mirrors the last showRejectButton value; isAllowCancel returns it and showScreenState passes
     * it on to the activity.
     */
    private var allowCancel = false

    override fun onContactUsSelected() {
        presenter.prepareCall()
    }

    /**
     * Decided from the cached order's status: the map stays visible unless that status is in the
     * finished set.
     */
    override fun isShowMap(): Boolean {
        return !BusinessConstants.STATUSES_FINISHED.contains(order?.status)
    }

    /**
     * Only the statuses "new", "pre_order" and "car_assigned" open the reject flow; "car_at_place"
     * and any other status leave the tap without effect.
     */
    override fun onCancelSelected() {
        order?.let {
            when (it.status) {

                in arrayListOf("new", "pre_order", "car_assigned") -> {
                    // Step one: the user picks a cause. Step two: a confirmation dialog opens and
                    // the reject request is sent right away, before the user answers that dialog.
                    val cancelDialog = RejectCausesDialog(object :
                        RejectCausesDialog.OnRejectCauseSelectedListener {
                        override fun onReject(causeItem: RejectCause) {
                            // Guards against stacking a second confirmation dialog; while one is
                            // showing, a newly picked cause is not sent at all.
                            if (isNotShowing(confirmationDialog)) {
                                confirmationDialog = ConfirmationDialog(
                                    null,
                                    object : ConfirmationDialog.ConfirmActionListener {
                                        override fun onAccept() {}

                                        // The dialog's reject button only closes it; the request
                                        // already sent is not withdrawn.
                                        override fun onReject() {
                                            confirmationDialog?.dismiss()
                                        }

                                    })
                                // Not cancelable, so back or an outside tap cannot close it while
                                // the request runs; only its own reject button or
                                // initCheckingUpdateOrder(false) closes it.
                                confirmationDialog?.isCancelable = false
                                confirmationDialog?.show(
                                    requireActivity().supportFragmentManager,
                                )

                                // Only cause code "51" sends its text along. For example, code
                                // "51" sends (code, causeItem.text), while any other code sends
                                // (code, null).
                                presenter.rejectOrderRequest(
                                    causeItem.code,
                                    if (causeItem.code == "51") causeItem.text else null
                                )
                            }
                        }
                    })
                    cancelDialog.show(requireActivity().supportFragmentManager)
                }

                "car_at_place" -> {

                }
            }
        }
    }

    /**
     * Shared by the cancel flow, which creates it, and initCheckingUpdateOrder, which toggles its
     * progress and dismisses it.
     */
    internal var confirmationDialog: ConfirmationDialog? = null

    /**
     * When true, showOrder re-measures the bottom sheet even after the first layout, then clears
     * it.
     */
    private var orderHasDriver = false


    /**
     * Only contacts of type "CALL_DRIVER" get a "+" prefix: a value "123" dials "tel:+123", any
     * other type dials "tel:123". ACTION_DIAL opens the dialer without placing the call.
     */
    override fun startCall(contact: CityContact) {
        val phoneNumber =
            (if (contact.type == "CALL_DRIVER") "+" else "") + contact.value
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phoneNumber}"))
        startActivity(intent)
    }

    /**
     * An empty contact value shows a snackbar instead of dialing; "CALL_DRIVER_BY_ATS" asks the
     * presenter for a callback rather than opening the dialer.
     */
    override fun showCallDialog(typeList: List<CityContact>) {
        val callDialog = CallDialog(typeList, true,
            object : CallDialog.OnCallReceiverSelected {
                override fun onSelected(selectedType: CityContact) {
                    if (selectedType.value.isNotEmpty()) {
                        if (selectedType.type == "CALL_DRIVER_BY_ATS") {
                            presenter.getCallbackToWorkerRequest()
                        } else {
                            startCall(selectedType)
                        }
                    } else {
                        UiUtils.showSnackBar(
                            getString(R.string.error_phone_is_not_available),
                            requireActivity()
                        )
                    }
                }
            })
        callDialog.show(requireActivity().supportFragmentManager)
    }

    /**
     * The runnable and its handler are kept together so that the loop can be removed from the same
     * handler that posted it.
     */
    private var runnableUpdateOrder: Runnable? = null
    private var handlerUpdateOrder: Handler? = null

    /**
     * Any earlier loop is removed first, so repeated calls with processing true never run two
     * loops at once. Each run asks the presenter for the result of the request, then reposts
     * itself after 1000 ms.
     */
    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        if (processing) {
            runnableUpdateOrder?.let { handlerUpdateOrder?.removeCallbacks(it) }
            // With a null requestId no loop starts, but the dialog still switches to progress
            // below.
            requestId?.let { orderId ->
                val thisRunnable: Runnable = runnable {
                    presenter.updateOrderRequestResult(orderId)
                    // Inside the runnable helper, `this` is the Runnable itself, which is how the
                    // loop reschedules itself.
                    handlerUpdateOrder?.postDelayed(this, 1000)
                }
                // The first run happens on a later turn of the main loop, so when this method runs
                // on the main thread, handlerUpdateOrder is already assigned before the runnable
                // reads it.
                val handler = Handler(Looper.getMainLooper())
                handler.post(thisRunnable)
                handlerUpdateOrder = handler
                runnableUpdateOrder = thisRunnable
            }
            confirmationDialog?.showProgress(true)
        } else {
            // Stops the polling and closes the confirmation dialog whatever the outcome of the
            // request was.
            runnableUpdateOrder?.let { handlerUpdateOrder?.removeCallbacks(it) }
            confirmationDialog?.showProgress(false)
            confirmationDialog?.dismiss()
        }
    }

    /**
     * NO_HISTORY keeps the offer list out of the back stack, and the extra set to false disables
     * its back action.
     */
    override fun showOfferList() {
        startActivity(
            Intent(activity, OfferListActivity::class.java)
                .putExtra("id", requireArguments().getString("id"))
                .putExtra("arg_allow_back_action", false)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        )
    }

    /**
     * A null car is ignored; otherwise the car is handed to the map controller as busy.
     */
    override fun showCar(car: Car?) {
        car?.let {
            (activity as? TrackingActivity)?.mapContoller?.onCarBusyEvent(it)
        }
    }

    /**
     * The route drawing is posted through runOnUiThread, so it is safe to call this from a
     * non-main thread; on the main thread it runs at once.
     */
    override fun showRouteLine(route: List<LatLng>) {
        (activity as? TrackingActivity)?.mapContoller?.let { mapController ->
            activity?.runOnUiThread {
                mapController.showRoute(route)
            }
        }
    }

    /**
     * Stores the flag before touching the view, so isAllowCancel stays correct even when the
     * bottom controls or the button are absent.
     */
    override fun showRejectButton(show: Boolean) {
        allowCancel = show
        (activity as TrackingActivity).bottomControls?.findViewById<TextView>(R.id.btn_cancel_order)
            ?.let {
                it.visibility = if (show) View.VISIBLE else View.GONE
            }
    }

    /**
     * The address list is set before onUpdatePoints, which refreshes the map points from it.
     */
    override fun showAddressList(addressList: List<Address>) {
        (requireActivity() as? TrackingActivity)?.let {
            it.mapContoller?.setAddressList(addressList)
            it.mapContoller?.onUpdatePoints(true)
        }
    }

    /**
     * Both return false, so in showScreenState only isAllowCancel can make the combined flag true.
     */
    override fun isAllowContactUs(): Boolean
        = false
    override fun isAllowChat(): Boolean
        = false

    private var runnableOrderInfo: Runnable? = null
    private var handlerOrderInfo: Handler? = null

    /**
     * Same pattern as initCheckingUpdateOrder: clear any old loop, post immediately, then repeat
     * every 5000 ms until it is turned off.
     */
    override fun initCheckingOrderInfo(processing: Boolean) {
        if (processing) {
            runnableOrderInfo?.let { handlerOrderInfo?.removeCallbacks(it) }
            val thisRunnable: Runnable = runnable {
                presenter.requestOrderInfo()
                handlerOrderInfo?.postDelayed(this, 5000)
            }
            val handler = Handler(Looper.getMainLooper())
            handler.post(thisRunnable)
            handlerOrderInfo = handler
            runnableOrderInfo = thisRunnable
        } else {
            runnableOrderInfo?.let { handlerOrderInfo?.removeCallbacks(it) }
        }
    }

    /**
     * Order polling runs only while the fragment is started; onStop below ends it.
     */
    override fun onStart() {
        super.onStart()
        initCheckingOrderInfo(true)

    }

    /**
     * Only the order-info loop stops here; an update-order loop keeps running until processing is
     * false or onDestroy runs.
     */
    override fun onStop() {
        super.onStop()
        initCheckingOrderInfo(false)
    }

    /**
     * Removes the update-order loop so it does not keep calling the presenter after the fragment
     * is gone.
     */
    override fun onDestroy() {
        runnableUpdateOrder?.let { handlerUpdateOrder?.removeCallbacks(it) }
        super.onDestroy()
    }

    override fun showAdditionalInfo() {
        (activity as TrackingActivity).showAdditionalInfo()
    }

    private var dialogError: HasNoConnectionDialog? = null

    /**
     * Shown once at a time. The left button closes the dialog and retries through the listener.
     * The right button opens the connectivity panel on Android Q and later; on older versions it
     * opens the data roaming settings and switches the screen to the Error state.
     */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        if (isNotShowing(dialogError)) {
            dialogError = HasNoConnectionDialog(
                getString(R.string.error_connecting_internet), getString(R.string.button_repeat),
                getString(R.string.button_to_settings),
                object : HasNoConnectionDialog.DialogActionListener {
                    override fun onLeftClick() {
                        dialogError?.dialog?.dismiss()
                        listener.onRepeat()
                    }

                    override fun onRightClick() {
                        dialogError?.dialog?.dismiss()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            @Suppress("DEPRECATION")
                            startActivityForResult(
                                Intent(
                                    Settings.Panel.ACTION_INTERNET_CONNECTIVITY
                                ),
                                AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS
                            )
                        } else {
                            startActivity(Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS))
                            showScreenState(ScreenState.Error())
                        }
                    }

                })
            // Not cancelable, so the user must choose between retrying and going to settings.
            dialogError?.isCancelable = false
            dialogError?.show(
                requireActivity().supportFragmentManager,
            )
        }
    }


    /**
     * Refreshes the map, title, subtitle, payment block, bottom sheet height and status indicator
     * from one order. It may also open the detail screen when the order has left the executing
     * statuses.
     */
    override fun showOrder(
        order: Order,
        carData: CarData?,
        predvPrice: String?,
        realtimePrice: String?
    ) {
        this.order = order
        val activity = (requireActivity() as TrackingActivity)

        activity.mapContoller?.setOrder(order)

        carData?.let {
            if (order.status == "car_assigned") {
                // A null car time shows as 0 in the title; for example a car time of 7 picks the
                // plural form for 7 and formats the text with 7.
                val timeValue = carData.carTime ?: 0

                root.findViewById<TextView>(R.id.tv_title).text =
                    activity.resources.getQuantityString(
                        R.plurals.through_minutes,
                        timeValue, timeValue
                    )
                // With a null car time the map controller receives 50, even though the title shows
                // 0.
                activity.mapContoller?.setCarTime(carData.carTime ?: 50)
            } else {
                // A null statusId is treated as "36", which falls into the else branch. Only "110"
                // shows the full cost, or the status description when there is no cost.
                when (order.statusId ?: "36") {
                    "110" -> {
                        if (order.summaryCost != null) {
                            root.findViewById<TextView>(R.id.tv_title).text =
                                getString(R.string.full_cost) + " " + RoundUtils.roundPrice(order.summaryCost?.toDouble()) + " " + BusinessUtils.getCurrencySymbol(
                                    activity,
                                    presenter.profile.balanceCurrency
                                )
                        } else {
                            root.findViewById<TextView>(R.id.tv_title).text =
                                order.statusDescription
                        }
                    }

                    else -> {
                        // The live taximeter price replaces the status label only when the
                        // preference is on and a realtime price was received.
                        if (preferencesHelper.isPrefEnabled("SHOW_TAXIMETER_PRICE") && realtimePrice != null) {
                            root.findViewById<TextView>(R.id.tv_title).text =
                                getString(R.string.taximeter) + ": " + RoundUtils.roundPrice(
                                    realtimePrice.toDouble()
                                ) + " " + BusinessUtils.getCurrencySymbol(
                                    activity,
                                    presenter.profile.balanceCurrency
                                )
                        } else {
                            root.findViewById<TextView>(R.id.tv_title).text =
                                order.statusLabel
                        }
                    }
                }
            }
            // A null or empty description hides the subtitle. A non-empty description shows it
            // again.
            if ((carData.carDescription ?: "").isNotEmpty()) {
                root.findViewById<TextView>(R.id.tv_subtitle).text = carData.carDescription
                root.findViewById<TextView>(R.id.tv_subtitle).showView()
            } else {
                root.findViewById<TextView>(R.id.tv_subtitle).hide()
            }
        }

        // Any status outside the executing set, apart from "pre_order", opens the order detail
        // screen with a slide-up animation; the rest of this method still updates the views.
        if (!BusinessConstants.STATUSES_EXECUTING.contains(order.status) && order.status != "pre_order") {
            startActivity(
                Intent(
                    activity,
                    DetailOrderActivity::class.java
                )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("id", order.orderId)
                    .putExtra("number", order.orderNumber)
                    .putExtra("type", "TAXI")
                    .putExtra("arg_allow_back_action", true)
                    .putExtra("arg_is_back_to_main", true)
                    .putExtra("WITH_SHOW_TIPS", true)
            )
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }

        root.findViewById<LinearLayout>(R.id.additional_info).showView()
        // The label is the payment label, then a space, then the card pan for "CARD", the company
        // name for "CORP_BALANCE", or an empty string. A "CARD" payment with pan "1234" gives
        // "<label> 1234".
        if (order.paymentType != null) {
            val detailsLabel = BusinessUtils.getPaymentLabel(
                activity,
                order.paymentType
            ) + " " + if (order.paymentType == "CARD" && order.pan != null) (order.pan ?: "") else if (order.paymentType == "CORP_BALANCE" && order.companyId != null) presenter.getPaymentCompanyName(
                order.companyId ?: ""
            ) else ""

            root.findViewById<View>(R.id.block_payment).findViewById<ImageView>(R.id.iv_icon)
                .setImageDrawable(
                    BusinessUtils.getPaymentIcon(
                        activity,
                        order.paymentType
                    )
                )


            // A missing or unparseable preliminary price shows as the rounded value of 0.0.
            val description =
                getString(R.string.preliminary_cost) + " " + RoundUtils.roundPrice(predvPrice?.toDoubleOrNull() ?: 0.0) + " " + BusinessUtils.getCurrencySymbol(
                    activity,
                    presenter.profile.balanceCurrency
                )
            // Both spans start at detailsLabel.length, so the newline and the cost line get the
            // muted color and the smaller size, while the label keeps the default style.
            val detailsInfo = "$detailsLabel\n" + description

            val sp = SpannableString(detailsInfo)

            sp.setSpan(
                ForegroundColorSpan(activity.getColorFromAttr(R.attr.content_stroke)),
                detailsLabel.length,
                detailsInfo.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            sp.setSpan(
                AbsoluteSizeSpan(textSizeSmall),
                detailsLabel.length,
                detailsInfo.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            root.findViewById<View>(R.id.block_payment).findViewById<TextView>(R.id.tv_text).text =
                sp
        } else {
            root.findViewById<View>(R.id.block_payment).hide()
        }

        // updateBottomSheet starts true, so the first call measures content_top once it has been
        // laid out and sizes the bottom container to that height. The flag is cleared only inside
        // the posted block, so calls made before it runs may post again.
        if (updateBottomSheet or orderHasDriver) {
            orderHasDriver = false
            (requireView().findViewById<LinearLayout>(R.id.content_top)).post {
                activity.configBottomContainer(
                    (requireView().findViewById<LinearLayout>(R.id.content_top)).measuredHeight
                )
                updateBottomSheet = false
            }
        }


        // The indicator has three steps (left, center, right). Each branch sets which button is
        // enabled, its icon and the label colors, so the step that matches the status is
        // highlighted.
        when (order.status) {

            "completed" -> {
                // "completed": the right step is active and all three icons show the accepted
                // state.
                requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_center).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = true

                requireView().findViewById<ImageButton>(R.id.img_left)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_center)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_right)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )

                requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
                requireView().findViewById<TextView>(R.id.status_center).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
                requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                    activity.getColorFromAttr(R.attr.content_text)
                )
            }
            "rejected" -> {
                // "rejected": the right step is active, relabelled as rejected, and uses the
                // cancelled icon.
                requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_center).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = true
                requireView().findViewById<TextView>(R.id.status_right).text =
                    getString(R.string.status_rejected)

                requireView().findViewById<ImageButton>(R.id.img_left)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_center)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_right)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_cancelled
                        )
                    )

                requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
                requireView().findViewById<TextView>(R.id.status_center).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
                requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                    activity.getColorFromAttr(R.attr.content_text)
                )
            }
            in BusinessConstants.STATUSES_EXECUTING_WITH_DRIVER -> {
                // Driver-side executing statuses make the center step active; the right icon stays
                // cancelled.
                requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_center).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = false

                requireView().findViewById<ImageButton>(R.id.img_left)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_center)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_right)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_cancelled
                        )
                    )

                requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
                requireView().findViewById<TextView>(R.id.status_center).setTextColor(
                    activity.getColorFromAttr(R.attr.content_text)
                )
                requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke)
                )
            }
            else -> {
                // Any other status, for example "new", makes only the left step active, and the
                // two later labels get the second stroke color.
                requireView().findViewById<ImageButton>(R.id.img_left).isEnabled = true
                requireView().findViewById<ImageButton>(R.id.img_left)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_accept
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_center).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_center)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_cancelled
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.img_right).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.img_right)
                    .setImageDrawable(
                        activity.getDrawableCompat(
                            R.drawable.selector_status_cancelled
                        )
                    )

                requireView().findViewById<TextView>(R.id.status_left).setTextColor(
                    activity.getColorFromAttr(R.attr.content_text)
                )
                requireView().findViewById<TextView>(R.id.status_center).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke2)
                )
                requireView().findViewById<TextView>(R.id.status_right).setTextColor(
                    activity.getColorFromAttr(R.attr.content_stroke2)
                )
            }
        }
    }

    /**
     * Gives the value last set by showRejectButton, false until then.
     */
    override fun isAllowCancel() = allowCancel

    /**
     * Stays 0 until onViewCreated reads the dimension.
     */
    private var textSizeSmall = 0


    /**
     * Forwards the state to the activity along with whether contact or cancel is allowed. Loading
     * hides the keyboard, Warning shows its message in a snackbar, and Error adds nothing. Any
     * other state that carries an action restarts MainTaxiActivity and finishes the tracking
     * activity, because the inner when has only an else branch.
     */
    override fun showScreenState(screenState: ScreenState) {
        (activity as? TrackingActivity)?.let {
            it.showScreenState(screenState, isAllowContactUs() || isAllowCancel())
            when (screenState) {
                is ScreenState.Loading -> {
                    UiUtils.hideKeyboard(it, null)
                }
                is ScreenState.Warning -> {
                    UiUtils.showSnackBar(screenState.errorMessage, it)
                }
                is ScreenState.Error -> {

                }
                else -> {
                    screenState.action?.let { action ->
                        when (action) {
                            else -> {
                                it.startActivity(
                                    Intent(activity, MainTaxiActivity::class.java).addFlags(
                                        0
                                    ).putExtra("arg_checking_order_status_required", false)
                                )
                                it.finish()
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Starts true so that the first showOrder sizes the bottom sheet; the posted block in
     * showOrder sets it back to false.
     */
    private var updateBottomSheet: Boolean = true


}
