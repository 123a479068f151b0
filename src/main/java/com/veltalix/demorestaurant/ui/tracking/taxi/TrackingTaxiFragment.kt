/*
 * Shows a taxi order's live state inside TrackingActivity: the fragment reads the order id from
 * its arguments, hands it to TrackingTaxiPresenter and then draws whatever the presenter pushes
 * through the TrackingTaxiView callbacks (order, addresses, car, route, screen state). Map
 * drawing, the status header, the bottom controls and the bottom-sheet size all go through the
 * host activity, which is cast to TrackingActivity, so the fragment must be hosted there. Two
 * main-looper Handler loops poll the presenter. One asks for order info every 5 s between onStart
 * and onStop; the other asks for the result of an address-change request every second while that
 * request is in progress. User actions (contact, cancel, route edit) open dialogs whose callbacks
 * send requests back through the presenter.
 */
package com.veltalix.demorestaurant.ui.tracking.taxi

import android.content.ActivityNotFoundException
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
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
import com.veltalix.demorestaurant.ui.dialog.address_selection.AddressSelectionDialog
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
import com.veltalix.demorestaurant.ui.view.AspectRatioImageView
import com.veltalix.demorestaurant.util.AndroidUtils
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show as showView

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Implements both the presenter's view contract and TrackingInterface; the isAllow* checks gate
 * the contact, cancel and chat actions, and isAllowCancel only turns true after the presenter
 * calls showRejectButton(true).
 */
class TrackingTaxiFragment : MvpAppCompatFragment(R.layout.fragment_tracking_taxi), MapFactory.MapFragmentCallback, TrackingTaxiView,
    TrackingInterface {
    /**
     * Read in showOrder to decide whether the live taximeter price replaces the status title.
     */
    val preferencesHelper: PreferencesHelper by inject()

    /**
     * Moxy keeps the presenter across configuration changes; Koin supplies the instance when it is
     * first created.
     */
    val presenter: TrackingTaxiPresenter by moxyPresenter { getKoin().get() }
    /**
     * Set first thing in onViewCreated; every later findViewById goes through it, so no view
     * callback may run before onViewCreated or the lateinit access throws.
     */
    private lateinit var root: View

    /**
     * Color ints resolved from theme attributes; they are put into HTML font tags in
     * showAddressList and used for the preliminary-cost span in showOrder.
     */
    private var primaryColor: Int = 0
    private var secondaryColor: Int = 0
    /**
     * Pixel size for the smaller second line of the payment block in showOrder.
     */
    private var textSizeSmall: Int = 0
    /**
     * Mirrors the last showRejectButton call and starts false, so cancel stays hidden until the
     * presenter decides.
     */
    private var allowCancel: Boolean = false
    private var costingData: String = ""
    /**
     * One-shot flag: the bottom sheet is sized from the first laid-out showOrder only, and then
     * the flag is cleared.
     */
    private var updateBottomSheet = true

    /**
     * Kept so the isNotShowing checks stop a second copy of the same dialog from opening on
     * repeated taps; confirmationDialog is also driven by initCheckingUpdateOrder.
     */
    private var callDialog: CallDialog? = null
    private var confirmationDialog: ConfirmationDialog? = null
    private var dialogError: HasNoConnectionDialog? = null
    private var addressSelectionDialog: AddressSelectionDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view

        val args = arguments
        // The arguments must carry an "id" string; without it the !! throws and the view is never
        // set up.
        orderId = args?.getString("id")!!

        presenter.init(orderId)

        primaryColor = activity?.getColorFromAttr(R.attr.content_text) ?: R.color.textColorBlack
        secondaryColor = activity?.getColorFromAttr(R.attr.content_stroke) ?: R.color.textColorBlack
        textSizeSmall = requireActivity().resources.getDimensionPixelSize(R.dimen.font_size_medium)

        // Tapping the address block opens the route editor; the guard keeps it to one editor
        // dialog at a time.
        root.findViewById<View>(R.id.addresses_block).setOnClickListener {
            if (addressSelectionDialog.isNotShowing()) {
                // Works on a copy, so the slicing and index access below do not depend on later
                // changes to presenter.addressList.
                val addresses = presenter.addressList.toMutableList()

                // With no addresses there is no pickup point to keep, so the user gets a snackbar
                // and the state is recorded in Crashlytics as a non-fatal exception instead of
                // opening the dialog.
                if (addresses.isEmpty()) {
                    UiUtils.showSnackBar(getString(R.string.error_address_loading),
                        requireActivity())

                    FirebaseCrashlytics.getInstance()
                        .recordException(IllegalStateException("Address list is empty for order ${presenter.order?.orderNumber}"))
                } else {
                    // Index 0 is the pickup point and can't be edited here: the dialog receives
                    // only the stops after it, plus the pickup location as a separate argument.
                    // For [A, B, C] it gets [B, C] and A's location.
                    val currentAddresses = addresses.subList(1, addresses.size).toMutableList()

                    addressSelectionDialog = AddressSelectionDialog(
                        currentAddresses,
                        addresses[0].location,
                        false,
                        object : AddressSelectionDialog.OnAddressUpdatedListener {
                            override fun onAddressesUpdated(newAddressList: List<Address>) {
                                // List equality compares element by element with Address.equals,
                                // so if the user returns [B, C] unchanged nothing is confirmed or
                                // sent.
                                val isDifferentList = addresses.subList(1, addresses.size) != newAddressList

                                // The confirmation only opens when the route really changed and no
                                // other confirmation is on screen; this is the instance whose
                                // progress initCheckingUpdateOrder toggles and dismisses.
                                if (confirmationDialog.isNotShowing() && isDifferentList) {
                                    confirmationDialog = ConfirmationDialog(
                                        getString(R.string.update_address_list),
                                        object : ConfirmationDialog.ConfirmActionListener {
                                            override fun onAccept() {
                                                val list = newAddressList.toMutableList()
                                                // The fixed pickup point is put back at index 0 so
                                                // the request carries the full route in the same
                                                // order as presenter.addressList, in a copy of the
                                                // list the dialog handed back.
                                                list.add(0, addresses[0])

                                                presenter.updateOrderRequest(list)
                                            }

                                            override fun onReject() {
                                                confirmationDialog?.dismiss()
                                            }
                                        })
                                    // Not cancelable, so the user must accept or reject instead of
                                    // leaving it by back press or an outside tap.
                                    confirmationDialog?.isCancelable = false
                                    confirmationDialog?.show(requireActivity().supportFragmentManager)
                                }
                            }
                        })
                    addressSelectionDialog!!.show(requireActivity().supportFragmentManager)
                }
            }
        }
    }

    /**
     * Contact is offered only when the presenter has city contacts and the stored SHOW_CALL_BUTTON
     * text is exactly "0"; any other value hides it.
     */
    override fun isAllowContactUs(): Boolean {
        return presenter.getCityContact().isNotEmpty() &&
                BusinessUtils.preferencesHelper.getText("SHOW_CALL_BUTTON") == "0"
    }

    /**
     * Routes the chosen contact by its type string. The driver-callback type goes to the
     * presenter. Each messenger type opens its app, or the store page when the package isn't
     * installed. CALL_OFFICE dials the value as stored, the link type opens any handler, and every
     * other type dials the value with a "+" prepended.
     */
    override fun onContactUsSelected() {
        if (callDialog.isNotShowing()) {
            callDialog = CallDialog(presenter.getCityContact(),
                false,
                object : CallDialog.OnCallReceiverSelected {
                    override fun onSelected(selectedType: CityContact) {
                        if (selectedType.type != "CALL_DRIVER_BY_ATS") {
                            if (selectedType.type.equals("CONTACT_TYPE_UNKNOWN_WHATSAPP")) {
                                if (!AndroidUtils.isAppAvailable(
                                        root.context,
                                        "com.whatsapp")) {
                                    startActivity(AndroidUtils.getMarketIntent("com.whatsapp"))
                                } else {
                                    // The stored value is appended unchanged as the phone
                                    // parameter of the send URL.
                                    val text = "https://api.whatsapp.com/send?phone=" + selectedType.value
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(text))
                                    startActivity(intent)
                                }
                            } else if (selectedType.type.equals("CONTACT_TYPE_UNKNOWN_VIBER")) {
                                if (!AndroidUtils.isAppAvailable(
                                        root.context,
                                        "com.viber.voip")) {
                                    startActivity(AndroidUtils.getMarketIntent("com.viber.voip"))
                                } else {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("viber://add?number=" + selectedType.value))
                                    // setPackage limits the view intent to the package checked
                                    // just above.
                                    intent.setPackage("com.viber.voip")
                                    startActivity(intent)
                                }
                            } else if (selectedType.type.equals("CALL_OFFICE")) {
                                // Office numbers are dialed without a "+" prefix, unlike the
                                // fallback branch below.
                                val intent = Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + selectedType.value))
                                startActivity(intent)
                            } else if (selectedType.type.equals("CONTACT_TYPE_UNKNOWN_TELEGRAM")) {
                                if (!AndroidUtils.isAppAvailable(
                                        root.context,
                                        "org.telegram.messenger")) {
                                    startActivity(AndroidUtils.getMarketIntent("org.telegram.messenger"))
                                } else {
                                    // Accepts either a handle or a profile link. A value with the
                                    // link prefix is rewritten to "@" plus the name, and then the
                                    // first character is cut, so both "@abc" and the link form for
                                    // abc give the domain "abc".
                                    var username = selectedType.value
                                    if (username.startsWith("https://t.me/")) {
                                        username = username.replace(
                                            "https://t.me/",
                                            "@"
                                        )
                                    }
                                    val tlg = "tg://resolve?domain=" + username.subSequence(
                                        1,
                                        username.length)
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tlg))
                                    startActivity(intent)
                                }
                            } else if (selectedType.type.equals("CONTACT_TYPE_UNKNOWN_LINK")) {
                                // Only this branch catches ActivityNotFoundException, since an
                                // arbitrary link may have no app that can open it; the failure
                                // becomes a long toast.
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(selectedType.value))
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(requireContext(),getString(R.string.required_app_for_link), Toast.LENGTH_LONG).show();
                                }
                            } else {

                                // Fallback for every other type: dials with a "+" before the
                                // stored value, so a stored 123456 dials +123456.
                                val intent = Intent(Intent.ACTION_DIAL,  Uri.parse("tel:+" + selectedType.value))
                                startActivity(intent)
                            }
                        } else {
                            presenter.getCallbackToWorkerRequest()
                        }
                    }
                })
            callDialog?.show(requireActivity().supportFragmentManager)
        }
    }

    override fun isAllowCancel(): Boolean {
        return allowCancel
    }

    /**
     * Chat needs both the order's showOrderChat setting and a status in
     * STATUSES_EXECUTING_WITH_DRIVER; a missing order or setting counts as false. The elvis binds
     * tighter than &&, so the status test always applies.
     */
    override fun isAllowChat(): Boolean {
        return presenter.order?.settings?.showOrderChat ?: false
                && BusinessConstants.STATUSES_EXECUTING_WITH_DRIVER.contains(presenter.order?.status)
    }

    override fun isShowMap(): Boolean {
        return !BusinessConstants.STATUSES_FINISHED.contains(presenter.order?.status)
    }

    /**
     * Only orders in status new, pre_order or car_assigned open the reject-causes dialog; any
     * other status, or no order yet, does nothing.
     */
    override fun onCancelSelected() {
        presenter.order?.run {
            if (status == "new" || status == "pre_order" || status == "car_assigned") {
                val dialog = RejectCausesDialog(object : RejectCausesDialog.OnRejectCauseSelectedListener {
                    override fun onReject(causeItem: RejectCause) {
                        if (confirmationDialog.isNotShowing()) {
                            // The request below is sent from this callback itself, right after the
                            // message-less dialog is shown, rather than from onAccept.
                            confirmationDialog = ConfirmationDialog(
                                null,
                                object : ConfirmationDialog.ConfirmActionListener {
                                    override fun onAccept() {}

                                    override fun onReject() {
                                        confirmationDialog?.dismiss()
                                    }
                                })

                            confirmationDialog?.isCancelable = false
                            confirmationDialog?.show(requireActivity().supportFragmentManager)

                            // The free-text cause is forwarded only when the chosen code is "51";
                            // for every other code the text argument is null.
                            presenter.rejectOrderRequest(
                                causeItem.code,
                                if (causeItem.code == "51") causeItem.text
                                else null)
                        }
                    }
                })
                dialog.show(requireActivity().supportFragmentManager)
            } else if (status == "car_at_place") {
            }
        }
    }

    /**
     * Only CALL_DRIVER values get a "+" prefix; other types are dialed as stored. ACTION_DIAL
     * opens the dialer without placing the call.
     */
    override fun startCall(contact: CityContact) {
        val number = if (contact.type == "CALL_DRIVER") "+${contact.value}" else contact.value
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * Contact dialog opened at the presenter's request with a ready list; unlike
     * onContactUsSelected it has no isNotShowing guard, and it rejects empty values with a
     * snackbar before routing.
     */
    override fun showCallDialog(typeList: List<CityContact>) {
        val dialog = CallDialog(typeList,
            true,
            object : CallDialog.OnCallReceiverSelected {
                override fun onSelected(selectedType: CityContact) {
                    if (selectedType.value.isNotEmpty()) {
                        if (selectedType.type.equals("CALL_DRIVER_BY_ATS")) {
                            presenter.getCallbackToWorkerRequest()
                        } else {
                            startCall(selectedType)
                        }
                    } else {
                        UiUtils.showSnackBar(getString(R.string.error_phone_is_not_available),
                            requireActivity())
                    }
                }
            })

        dialog.show(requireActivity().supportFragmentManager)
    }

    /**
     * While processing is true, it polls the outcome of an address-change request once per second
     * on the main looper and shows progress on the confirmation dialog; false stops the loop,
     * clears the progress and dismisses that dialog.
     */
    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        if (processing) {
            // Any earlier loop is removed first, so repeated calls never leave two loops polling;
            // if requestId is null the old loop is still stopped and only the progress state
            // changes.
            runnableUpdateOrder?.run { handlerUpdateOrder?.removeCallbacks(this) }

            requestId?.let { request ->
                val runnable = runnable {
                    // Reposts itself via handlerUpdateOrder every 1000 ms until removeCallbacks
                    // gets this same instance, which is why it is stored in runnableUpdateOrder.
                    presenter.updateOrderRequestResult(request)
                    handlerUpdateOrder?.postDelayed(this, 1000)
                }

                // post only queues the first run, so when called on the main thread both fields
                // below are assigned before the block first executes and reads handlerUpdateOrder.
                val handler = Handler(Looper.getMainLooper())
                handler.post(runnable)
                handlerUpdateOrder = handler
                runnableUpdateOrder = runnable
            }

            confirmationDialog?.showProgress(true)
        } else {
            runnableUpdateOrder?.run { handlerUpdateOrder?.removeCallbacks(this) }
            confirmationDialog?.showProgress(false)
            confirmationDialog?.dismiss()
        }
    }

    /**
     * Opens offers for the same order id; FLAG_ACTIVITY_NO_HISTORY keeps the offer screen out of
     * the back stack once the user leaves it.
     */
    override fun showOfferList() {
        val intent = Intent(activity, OfferListActivity::class.java)
            .putExtra("id", arguments?.getString("id"))
            .putExtra("arg_allow_back_action", false)
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

        startActivity(intent)
    }

    /**
     * Map work goes through the host's mapContoller; while that is null the car update is dropped.
     */
    override fun showCar(car: Car?) {
        val activity = requireActivity() as TrackingActivity
        activity.mapContoller?.onCarBusyEvent(car)
    }

    override fun showRouteLine(route: List<LatLng>) {
        val activity = requireActivity() as TrackingActivity
        val mapController = activity.mapContoller


        if (mapController != null) {
            // runOnUiThread runs the block directly when already on the main thread and posts it
            // otherwise; with no map controller nothing is drawn.
            this.activity?.runOnUiThread {
                mapController.showRoute(route)
            }
        }
    }

    /**
     * Stores the flag for isAllowCancel and toggles the cancel button in the host's bottom
     * controls; if those controls are null only the flag changes.
     */
    override fun showRejectButton(show: Boolean) {
        allowCancel = show
        (activity as TrackingActivity).bottomControls?.findViewById<TextView>(R.id.btn_cancel_order)?.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Expects at least one address: index 0, the pickup point, is read without a size check. The
     * map receives the whole list before the text is built.
     */
    override fun showAddressList(addressList: List<Address>) {
        val trackingActivity = requireActivity() as TrackingActivity

        trackingActivity.mapContoller?.run {
            setAddressList(addressList)
            onUpdatePoints(true)
        }

        // FAKE and GPS-derived pickups show only their raw label; other addresses get a two-line
        // HTML text, with the street line in primaryColor and the city in secondaryColor.
        if (addressList[0].useType != "FAKE" && !(addressList[0].isGps )) {
            // The house is appended unless the label already contains it: label "Main St" with
            // house "12" gives "Main St, 12", while "Main St 12" stays as is. An empty house is
            // always contained, so the label stays bare.
            var addressTxt =
                if (!addressList[0].label.contains(addressList[0].house))
                    "${addressList[0].label}, ${addressList[0].house}"
                else
                    addressList[0].label

            root.findViewById<TextView>(R.id.tv_search_address).text =
                UiUtils.fromHtml("<font color='$primaryColor'>$addressTxt</font>" + "<br/><font color='" + secondaryColor + "'>" + addressList[0].city + "</font>")
        } else {
            root.findViewById<TextView>(R.id.tv_search_address).text = addressList[0].label
        }

        // Whatever the list size, the add-address icon, the last-address icon, its label and the
        // vertical divider all end up hidden.
        val add_address =  root.findViewById<ImageView>(R.id.ic_add_address)
        add_address.hide()
        if (addressList.size <= 1) {
            root.findViewById<ImageView>(R.id.ic_last_address).hide()
            root.findViewById<TextView>(R.id.tv_add_address).hide()
            root.findViewById<ImageView>(R.id.ic_add_address).hide()
            root.findViewById<View>(R.id.vertical_view).hide()
        } else {
            root.findViewById<ImageView>(R.id.ic_last_address).hide()
            root.findViewById<TextView>(R.id.tv_add_address).hide()
            root.findViewById<View>(R.id.vertical_view).hide()
        }


    }

    /**
     * Each Handler/Runnable pair belongs to one polling loop; the runnable is kept so the exact
     * instance can be passed to removeCallbacks.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null
    private var handlerUpdateOrder: Handler? = null
    private var runnableUpdateOrder: Runnable? = null


    /**
     * Same pattern as initCheckingUpdateOrder with a 5000 ms period: the first request is queued
     * at once, and later ones follow every five seconds until processing is false.
     */
    override fun initCheckingOrderInfo(processing: Boolean) {
        if (processing) {
            runnableOrderInfo?.run { handlerOrderInfo?.removeCallbacks(this) }

            val runnable = runnable {
                presenter.requestOrderInfo()
                handlerOrderInfo?.postDelayed(this, 5000)
            }

            val handler = Handler(Looper.getMainLooper())
            handler.post(runnable)
            handlerOrderInfo = handler
            runnableOrderInfo = runnable
        } else {
            runnableOrderInfo?.run { handlerOrderInfo?.removeCallbacks(this) }
        }
    }

    /**
     * Order polling is tied to the visible lifecycle: it starts here and stops in onStop, so a
     * backgrounded screen sends no order-info requests.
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
     * Only the update-order loop needs stopping here; the order-info loop was already stopped in
     * onStop.
     */
    override fun onDestroy() {
        runnableUpdateOrder?.run { handlerUpdateOrder?.removeCallbacks(this) }
        super.onDestroy()
    }

    override fun showAdditionalInfo() {
        (activity as TrackingActivity).showAdditionalInfo()
    }

    /**
     * Shows at most one no-connection dialog at a time; it can't be cancelled, so the user must
     * retry or open settings.
     */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        if (dialogError.isNotShowing()) {
            val title = getString(R.string.error_connecting_internet)
            val textLeftBtn = getString(R.string.button_repeat)
            val textRightBtn = getString(R.string.button_to_settings)

            val dialogActionListener = object : HasNoConnectionDialog.DialogActionListener {
                override fun onLeftClick() {
                    dialogError?.dialog?.dismiss()
                    listener.onRepeat()
                }

                override fun onRightClick() {
                    dialogError?.dialog?.dismiss()

                    // On Android 10 (API 29) and later the internet-connectivity settings panel
                    // opens with a request code; older versions open the data roaming settings and
                    // switch the screen to the error state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startActivityForResult(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS)
                    } else {
                        startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                        showScreenState(ScreenState.Error())
                    }
                }
            }

            val dialog = HasNoConnectionDialog(title, textLeftBtn, textRightBtn, dialogActionListener)
            dialog.isCancelable = false
            dialogError = dialog
            dialog.show(requireActivity().supportFragmentManager)
        }
    }
    /**
     * Assigned from the arguments in onViewCreated, before the presenter is initialised.
     */
    private lateinit var orderId: String
    /**
     * Rebuilds the whole order card from a fresh order snapshot: the status header, the driver
     * block, the payment line and the one-time bottom-sheet size. A status outside the executing
     * set that isn't pre_order ends the tracking screen.
     */
    override fun showOrder(order: Order, carData: CarData?, predvPrice: String?, realtimePrice: String?) {
        val activity = requireActivity() as TrackingActivity
        // A null statusId is reported to the host as "new".
        activity.setStatus(order.statusId ?: "new")
        activity.mapContoller?.setOrder(order)

        val amount_currency =
            BusinessUtils.getCurrencySymbol(requireActivity(), presenter.profile.balanceCurrency)
        // Hides the fullscreen info view and shows the top content as soon as an order arrives.
        val viewInfo = root.findViewById<View>(R.id.fullscreen_dialog)
        viewInfo.hide()
        val viewInfoText = root.findViewById<LinearLayout>(R.id.content_top)
        viewInfoText.showView()

        Timber.d("TEST111 showOrder: $carData, status: ${order.statusId}, statusGroyp: ${order.status}")
        // Header choice, in order: with no car, a status id in STATUS_CODE_ASSIGNED_ARRAY shows
        // the status description, and status new shows the searching texts; otherwise the car
        // branch below fills the title and the driver data.
        if (carData == null && BusinessConstants.STATUS_CODE_ASSIGNED_ARRAY.contains(order.statusId)) {
            // Если не назначен, но это статус назначать адрес или настроен данный статус
            root.findViewById<TextView>(R.id.tv_title).text = order.statusDescription
            root.findViewById<TextView>(R.id.tv_subtitle).hide()
        } else if (carData == null && order.status == "new") {
            // Статус поиска - только если машина не назначена и статус не из списка назначения
            root.findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.search_suitable_executor)
            root.findViewById<TextView>(R.id.tv_subtitle).text =
                getString(R.string.search_suitable_executor_subtitle)
            root.findViewById<ConstraintLayout>(R.id.l_driver).hide()
        } else {
            if (carData != null) {
                // A missing car time counts as 1 minute for both the map and the plural title; for
                // example, carTime 7 picks the through_minutes plural for 7.
                val arriveTime = carData.carTime ?: 1
                val activity = requireActivity() as TrackingActivity
                activity.mapContoller?.setCarTime(arriveTime)

                // Title priority with a car: the assigned-array status description, then the
                // arrival time for car_assigned, then the summary cost for status id "110", then
                // the live taximeter price when enabled, else the status label. A null statusId is
                // replaced by "36", which never equals "110".
                if (BusinessConstants.STATUS_CODE_ASSIGNED_ARRAY.contains(order.statusId)) {
                    root.findViewById<TextView>(R.id.tv_title).text = order.statusDescription
                } else if (order.status == "car_assigned") {
                    root.findViewById<TextView>(R.id.tv_title).text =
                        requireActivity().resources.getQuantityString(R.plurals.through_minutes, arriveTime, arriveTime)
                } else if ((order.statusId ?: "36") == "110") {
                    // The summary cost is rounded through RoundUtils and shown with the currency
                    // symbol; without a cost the status description is used.
                    if (order.summaryCost != null) {
                        val roundedPrice = RoundUtils.roundPrice(order.summaryCost?.toDouble())
                        root.findViewById<TextView>(R.id.tv_title).text = "${getString(R.string.full_cost)} $roundedPrice ${amount_currency}"
                    } else {
                        root.findViewById<TextView>(R.id.tv_title).text = order.statusDescription
                    }
                } else if (preferencesHelper.isPrefEnabled("SHOW_TAXIMETER_PRICE") && realtimePrice != null) {
                    // Если выполняется
                    val roundedPrice = RoundUtils.roundPrice(realtimePrice.toDouble())

                    root.findViewById<TextView>(R.id.tv_title).text = "${getString(R.string.taximeter)}: $roundedPrice ${amount_currency}"
                } else {
                    root.findViewById<TextView>(R.id.tv_title).text = order.statusLabel
                }

                // The subtitle, driver name and rating each hide themselves when their value is
                // empty or null, so partial car data leaves no blank rows.
                root.findViewById<TextView>(R.id.tv_subtitle).text = carData.carDescription
                root.findViewById<TextView>(R.id.tv_subtitle).visibility = if (carData.carDescription.isNullOrEmpty()) View.GONE else View.VISIBLE

                root.findViewById<TextView>(R.id.tv_name).text = carData.driverFio
                root.findViewById<TextView>(R.id.tv_name).visibility = if (carData.driverFio.isNullOrEmpty()) View.GONE else View.VISIBLE

                root.findViewById<TextView>(R.id.tv_rating).text = carData.raiting.toString()
                root.findViewById<TextView>(R.id.tv_rating).visibility = if (carData.raiting != null) View.VISIBLE else View.GONE

                // The avatar comes from order.photo, not from carData; Glide shows the profile
                // placeholder while loading and crops the image to a circle.
                GlideApp.with(requireActivity())
                    .load(Uri.parse(order.photo))
                    .placeholder(R.drawable.placeholder_profile)
                    .circleCrop()
                    .into(root.findViewById<AspectRatioImageView>(R.id.iv_avatar))
            }
            // The driver block is visible only when car data is present; the searching branch
            // above hides it on its own.
            root.findViewById<ConstraintLayout>(R.id.l_driver).visibility =
                if (carData == null) View.GONE else View.VISIBLE
        }

        // When order.paymentType is null, the elvis after the let below hides the whole payment
        // block instead.
        val additional_info = root.findViewById<LinearLayout>(R.id.additional_info)
        additional_info.showView()

        order.paymentType?.let { paymentType ->
            val imgPayment = root.findViewById<View>(R.id.block_payment).findViewById<ImageView>(R.id.iv_icon)

            imgPayment.setImageDrawable(BusinessUtils.getPaymentIcon(requireActivity(), paymentType))

            var paymentInfo = ""

            // Extra detail after the payment label: the card pan for CARD and the company name for
            // CORP_BALANCE; other types or missing values leave it empty, so the first line ends
            // with a space.
            if (paymentType == "CARD" && order.pan != null) {
                paymentInfo = order.pan ?: ""
            } else if (paymentType == "CORP_BALANCE" && order.companyId != null) {
                paymentInfo = presenter.getPaymentCompanyName(order.companyId ?: "");
            }

            val mainText = BusinessUtils.getPaymentLabel(requireActivity(), paymentType) + " " + paymentInfo
            // The second line shows the preliminary cost; a null or non-numeric predvPrice becomes
            // 0.0 before rounding.
            val text = mainText + "\n" + getString(R.string.preliminary_cost) + " " + RoundUtils.roundPrice(predvPrice?.toDoubleOrNull() ?: 0.0) + " " + amount_currency
            val spannableText = SpannableString(text)

            // Both spans run from the end of mainText to the end of the text, covering the newline
            // and the cost line; if mainText is 9 characters long, they start at index 9.
            spannableText.setSpan(ForegroundColorSpan(secondaryColor),
                mainText.length, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            spannableText.setSpan(AbsoluteSizeSpan(textSizeSmall),
                mainText.length, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            root.findViewById<View>(R.id.block_payment).findViewById<TextView>(R.id.tv_text).text = spannableText
        } ?: root.findViewById<View>(R.id.block_payment).hide()

        // post waits for the layout pass so measuredHeight holds real values; the flag is cleared
        // only inside the posted block, so a second showOrder arriving before it runs posts it
        // again.
        if (updateBottomSheet) {
            root.findViewById<LinearLayout>(R.id.content_top).post {
                // With a car, the height passed to configBottomContainer excludes the addresses
                // block: top content of 600 px and addresses of 150 px give 450. Without a car the
                // full 600 is used.
                val size = if (carData != null) {
                    root.findViewById<LinearLayout>(R.id.content_top).measuredHeight - root.findViewById<View>(R.id.addresses_block).measuredHeight
                } else {
                    root.findViewById<LinearLayout>(R.id.content_top).measuredHeight
                }
                (activity as TrackingActivity).configBottomContainer(size)

                updateBottomSheet = false
            }
        }

        // Any status outside STATUSES_EXECUTING, except pre_order, ends tracking: the detail
        // screen opens for the same order with tips enabled, and this activity finishes with the
        // slide-up animation.
        if (!BusinessConstants.STATUSES_EXECUTING.contains(order.status) && order.status != "pre_order") {
            startActivity(Intent(requireActivity(), DetailOrderActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("id", order.orderId)
                .putExtra("number", order.orderNumber)
                .putExtra("type", "TAXI")
                .putExtra("arg_allow_back_action", true)
                .putExtra("arg_is_back_to_main", true)
                .putExtra("WITH_SHOW_TIPS", true))

            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            activity?.finish()
        }




    }



    /**
     * Forwards every state to the host, telling it whether contact or cancel actions exist, and
     * then adds effects on this side; nothing happens once the fragment is detached.
     */
    override fun showScreenState(screenState: ScreenState) {
        activity?.run {
            (this as TrackingActivity).showScreenState(
                screenState,
                isAllowContactUs() || isAllowCancel())

            // Loading hides the keyboard, Warning shows its message as a snackbar, and Error adds
            // nothing beyond the host call.
            when (screenState) {
                is ScreenState.Loading ->
                    UiUtils.hideKeyboard(this, null)
                is ScreenState.Warning ->
                    UiUtils.showSnackBar(screenState.errorMessage, this)
                is ScreenState.Error -> {}
                else -> {
                    // For any other state that carries an action, the user is sent to
                    // MainTaxiActivity with order-status checking turned off, and the tracking
                    // activity finishes.
                    screenState.action?.let {
                        this@TrackingTaxiFragment.startActivity(Intent(this, MainTaxiActivity::class.java)
                            .addFlags(0)
                            .putExtra("arg_checking_order_status_required", false))

                        this.finish()
                    }
                }
            }
        }
    }

}
