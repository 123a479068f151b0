/*
 * Shows one trip's details and lets the user reserve seats on a chosen segment, or pick a tariff
 * when the trip is opened as cargo. The presenter is built from the intent's "id" and "is_cargo"
 * extras, and it fills the screen through the TripInfoView callbacks. showTripInfo sets trip,
 * currency and availableSeatsCount, which the seat buttons and reserve button depend on. The total
 * is rebuilt from seats, seatPrice and selectedOptionsList whenever one of them changes. The
 * reserve button sends the selection to requestAddClient, and a later screen state with action 1
 * swaps this screen for TrackingActivity.
 */
package com.veltalix.demorestaurant.ui.trips.info

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.Toolbar

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.ClientInfo
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.Worker
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.trip_route_selection.TripRouteSelectionDialog
import com.veltalix.demorestaurant.ui.payment.PaymentDialog
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.view.CustomRadioGroup
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.dimBehind
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.setVisibility
import com.veltalix.demorestaurant.util.ui.show

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_trip_info.*
import kotlinx.android.synthetic.main.item_point.view.*
import kotlinx.android.synthetic.main.item_trip_option.view.*
import kotlinx.android.synthetic.main.item_trip_route_filled.view.*
import kotlinx.android.synthetic.main.item_trip_tariff.view.*
import kotlinx.android.synthetic.main.popup_trip_tariff_description.view.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class TripInfoActivity : MvpLocalizedCompatActivity(R.layout.activity_trip_info), TripInfoView {

    /**
     * Created lazily by moxy from the Koin container, so the presenter and its isCargoTrips flag
     * and profile are read through this property everywhere below.
     */
    val presenter by moxyPresenter {
        getKoin().get<TripInfoPresenter>()
    }

    /**
     * Seats to reserve; the plus and minus handlers keep it between 1 and availableSeatsCount.
     */
    private var currentSeatsCount: Int = 1
    /**
     * Price of one seat: the selected segment's segmentCost, or for cargo trips the cost of the
     * checked tariff (the first tariff until another is checked).
     */
    private var seatPrice: Double = 0.0
    /**
     * Tariff id sent with the reservation; it stays empty unless fillTariffLayout ran for a cargo
     * trip.
     */
    private var selectedTariff = ""

    /**
     * Used on epoch milliseconds; showAddresses multiplies the point times by 1000 before
     * formatting.
     */
    private val formatter = SimpleDateFormat("dd MMMM в HH:mm", Locale.getDefault())
    /**
     * Replaced by showSegmentList; segmentIndexSelected indexes into it.
     */
    var segmentList = listOf<Segment>()
    private var segmentIndexSelected = 0

    /**
     * Empty until showTripInfo runs, so currency symbols built earlier get the empty code.
     */
    private var currency = ""

    /**
     * Both dialog references are kept so isNotShowing can stop a second copy opening on repeated
     * taps.
     */
    private var dialogTripRouteSelection: TripRouteSelectionDialog? = null
    private var dialogPayment: PaymentDialog? = null

    /**
     * Options switched on in showTripOptions; used for the options part of the price and passed
     * with the reservation.
     */
    private var selectedOptionsList = mutableListOf<TripOptionsItem>()
    /**
     * Free seats (seatsCount - occupiedSeats), the upper bound for currentSeatsCount.
     */
    private var availableSeatsCount = 0
    /**
     * Null until showTripInfo receives a trip; until then the reserve click does nothing.
     */
    private var trip: Trip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is absent, toString on the null value gives the text "null", and that is
        // what init receives.
        val tripId: String = intent.extras?.getString("id").toString()
        presenter.init(tripId, intent.extras?.getBoolean("is_cargo") ?: false)

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.trip_title)

        tv_button_text.text = getString(R.string.button_reserve_trip)
        tv_button_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getDrawableCompat(
                this,
                R.drawable.selector_drawable_start_car_accent
            ), null, null, null
        )
        // Focus is cleared first so the comment field is finished before its text is read;
        // segmentList must already be loaded because the selected segment's id is read by index.
        action_button.setOnClickListener {
            ed_comment.clearFocus()
            trip?.run {
                presenter.requestAddClient(
                    this.tripId,
                    segmentList[segmentIndexSelected].segmentId,
                    selectedTariff,
                    ed_comment.text.toString().trim(),
                    currentSeatsCount.toString(),
                    selectedOptionsList
                )
            }
        }
        // Only the Done action is consumed (true); other actions return false so the keyboard's
        // default handling still runs.
        ed_comment.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ed_comment.clearFocus()
                UiUtils.hideKeyboard(this, ed_comment)
                true
            } else {
                false
            }
        }
        // Decrements only above 1 and re-enables plus; e.g. going from 2 to 1 disables minus so it
        // cannot go below one seat.
        btn_minus.setOnClickListener {
            if (currentSeatsCount > 1) {
                btn_plus.isEnabled = true
                currentSeatsCount--
                tv_count.text = currentSeatsCount.toString()
                tv_total_value.text = getPriceText()
                if (currentSeatsCount == 1) {
                    btn_minus.isEnabled = false
                }
            } else {
                btn_minus.isEnabled = false
            }
        }

        // Opens the payment dialog; when the payment changes, the presenter reloads the profile.
        tv_payment_value.setOnClickListener {
            if (isNotShowing(dialogPayment)) {
                dialogPayment = PaymentDialog(false, true, object : PaymentDialog.OnPaymentUpdatedListener {
                    override fun onPaymentUpdated() {
                        presenter.refreshProfile()
                    }
                }).also { it.show(supportFragmentManager) }
            }
        }

        // Increments only below availableSeatsCount; with 3 free seats, going from 2 to 3 disables
        // plus.
        btn_plus.setOnClickListener {
            if (currentSeatsCount < availableSeatsCount) {
                btn_minus.isEnabled = true
                currentSeatsCount++
                tv_count.text = currentSeatsCount.toString()
                tv_total_value.text = getPriceText()
                if (currentSeatsCount == availableSeatsCount) {
                    btn_plus.isEnabled = false
                }
            } else {
                btn_plus.isEnabled = false
            }
        }
        // The route dialog starts at the current index; choosing a segment resets seatPrice, the
        // per-seat and total labels, the segment text and the tariff list.
        tv_segment.setOnClickListener {
            if (isNotShowing(dialogTripRouteSelection)) {
                dialogTripRouteSelection =
                    TripRouteSelectionDialog(segmentIndexSelected, segmentList,
                        object : TripRouteSelectionDialog.OnTripRouteSelectedListener {
                            override fun onTripSelected(index: Int) {
                                segmentIndexSelected = index
                                seatPrice = when {
                                    // Cargo trips price by the segment's first tariff, matching
                                    // the tariff fillTariffLayout checks first.
                                    presenter.isCargoTrips -> segmentList[segmentIndexSelected].tariffList[0].cost.toDouble()
                                    else -> segmentList[segmentIndexSelected].segmentCost
                                }
                                tv_passenger_price.text = "${RoundUtils.roundPrice(seatPrice)} ${BusinessUtils.getCurrencySymbol(
                                    this@TripInfoActivity,
                                    currency
                                )}"
                                tv_total_value.text = getPriceText()
                                // Assumes the segment has at least two addresses, using the street
                                // of the first two.
                                tv_segment.text = "${segmentList[segmentIndexSelected].addressList[0].street} - ${segmentList[segmentIndexSelected].addressList[1].street}"
                                fillTariffLayout()
                            }
                        }
                    ).also { it.show(supportFragmentManager) }
            }
        }
    }

    /**
     * Shows the payment label for the presenter's current profile.
     */
    override fun showProfilePayment() {
        tv_payment_value.text =
            BusinessUtils.getPaymentLabel(this, presenter.profile.paymentType, profile = presenter.profile)
    }

    private fun showPrice() {
        tv_total_value.text = getPriceText()
    }

    private fun getPriceText() = "${getPrice()} ${BusinessUtils.getCurrencySymbol(this, currency)}"

    /**
     * Seats times seatPrice plus the presenter's options total, then rounded; e.g. 3 seats at
     * 150.0 with 40.0 of options gives 490.0 before RoundUtils.roundPrice.
     */
    private fun getPrice() = RoundUtils.roundPrice(
        currentSeatsCount * seatPrice + presenter.getOptionsPrice(selectedOptionsList)
    )

    /**
     * Only does anything for cargo trips; it rebuilds the tariff rows for the selected segment,
     * checks the first row and takes its id as selectedTariff.
     */
    private fun fillTariffLayout() {
        if (presenter.isCargoTrips) {
            ll_tariff_list.removeAllViews()
            val list = segmentList[segmentIndexSelected].tariffList
            for ((index, tariff) in list.withIndex()) {
                // The view id is set to the row index so the checked item's index matches the
                // tariff list position.
                val view = layoutInflater.inflate(R.layout.item_trip_tariff, null, false).apply {
                    this.id = index
                }
                view.tv_tariff_name.text = tariff.name
                // A touch on the end drawable shows the tariff description
                view.tv_tariff_name.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // A press at or past the row's right edge minus twice the width of the end
                        // compound drawable (compoundDrawables[2]) opens the description and
                        // consumes the touch; other touches fall through.
                        if (event.rawX >= (view.tv_tariff_name.right -
                                    view.tv_tariff_name.compoundDrawables[2].bounds.width() * 2)
                        ) {
                            displayPopupWindow(tariff.description, view.tv_tariff_name)
                            return@setOnTouchListener true
                        }
                    }
                    return@setOnTouchListener false
                }

                // Only the last row (index == size - 1) loses its background.
                if (index >= list.size - 1) {
                    (view.tv_tariff_name.parent as View).background = null
                }

                // Tariff prices use the profile's balanceCurrency rather than the trip currency.
                view.tv_tariff_price.text =
                    "${RoundUtils.normalizeCost(tariff.cost)} " +
                            BusinessUtils.getCurrencySymbol(this, presenter.profile.balanceCurrency)

                // An empty container means this is the first tariff, which becomes the checked
                // default.
                if (ll_tariff_list.childCount == 0) {
                    selectedTariff = tariff.tariffId
                    view.tag = true
                    view.rb_tariff.isChecked = true
                } else {
                    view.tag = false
                    view.rb_tariff.isChecked = false
                }

                // Row clicks go through the radio group by position so only one tariff stays
                // checked.
                view.setOnClickListener {
                    ll_tariff_list.checkItem(ll_tariff_list.getChildAt(index))
                }

                ll_tariff_list.addView(view)
            }

            ll_tariff_list.setOnCheckListener(
                object : CustomRadioGroup.OnCheckListener {
                    override fun onChecked(view: Checkable, any: Int?) {
                        // Both the tariff id and seatPrice come from the checked index, so the
                        // list order must match the rows added above.
                        selectedTariff = segmentList[segmentIndexSelected].tariffList[ll_tariff_list.checkedItem()!!].tariffId
                        seatPrice = segmentList[segmentIndexSelected].tariffList[ll_tariff_list.checkedItem()!!].cost.toDouble()
                        tv_total_value.text = getPriceText()
                    }
                }
            )
        }
    }

    /**
     * Shows text in a full-width popup under the anchor; it takes no focus, and a touch outside
     * closes it.
     */
    fun displayPopupWindow(text: String, anchorView: View) {
        val popup = PopupWindow(this)
        val layout = layoutInflater.inflate(R.layout.popup_trip_tariff_description, null)
        layout.popup_card_view.alpha = 0.9f
        layout.tv_text.text = text
        layout.btn_close.setOnClickListener {
            popup.dismiss()
        }
        popup.contentView = layout
        popup.height = WindowManager.LayoutParams.WRAP_CONTENT
        // -1 is MATCH_PARENT, giving a popup as wide as the window.
        popup.width = -1
        popup.isOutsideTouchable = true
        popup.isFocusable = false

        // A transparent background lets the card's own shape and alpha show.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.showAsDropDown(anchorView)
        val margin = resources.getDimensionPixelSize(R.dimen.space_medium_m)
        // Margins are set after showAsDropDown, once the content view is attached and has layout
        // parameters to cast.
        val param = popup.contentView.layoutParams as ViewGroup.MarginLayoutParams
        param.setMargins(margin, 0, margin, 0)
        popup.contentView.layoutParams = param

        dimBehind(popup)
    }

    /**
     * Rebuilds the point list; every point but the last shows its departure time, the last shows
     * its arrival time, and a time of 0 hides the line.
     */
    private fun showAddresses(
        pointList: List<TripPoint>,
        startPointId: String,
        endPointId: String
    ) {
        ll_addresses.removeAllViews()
        for (index in pointList.indices) {
            val view =
                layoutInflater.inflate(R.layout.item_point, ll_addresses, false)
            view.address_image.setImageDrawable(
                getDrawableCompat(
                    this,
                    R.drawable.point_gray_filled
                )
            )
            view.address_label.text =
                BusinessUtils.parseAddress(view.context, pointList[index])

            // The comment line is shown first and then hidden only when the relevant time is 0.
            view.tv_comment.show()
            when {
                index < pointList.size - 1 -> when {
                    pointList[index].departureTime == 0L -> view.tv_comment.hide()
                    else -> {
                        // Times are seconds; e.g. 60 becomes 60000 ms before formatting.
                        view.tv_comment.text = getString(
                            R.string.trip_departure_time,
                            formatter.format(pointList[index].departureTime * 1000)
                        )
                    }
                }
                else -> when {
                    pointList[index].arrivalTime == 0L -> view.tv_comment.hide()
                    else -> {
                        view.tv_comment.text = getString(
                            R.string.trip_arrival_time,
                            formatter.format(pointList[index].arrivalTime * 1000)
                        )
                    }
                }
            }

            ll_addresses.addView(
                view,
                ll_addresses.childCount
            )
        }
    }

    /**
     * Returns early if any argument is null; otherwise it sets the seat price, builds one row per
     * segment and then the selected segment text, the points and the tariffs.
     */
    override fun showSegmentList(
        trip: Trip?,
        segmentList: List<Segment>?,
        addressList: List<TripPoint>?,
        startPointId: String?,
        endPointId: String?
    ) {
        if (trip == null || segmentList == null || addressList == null || startPointId == null || endPointId == null) return
        this.segmentList = segmentList.toMutableList()
        // Non-cargo trips take segment 0's cost here, while cargo trips use the first tariff of
        // the selected segment.
        seatPrice = when {
            presenter.isCargoTrips -> segmentList[segmentIndexSelected].tariffList[0].cost.toDouble()
            else -> segmentList[0].segmentCost
        }
        tv_passenger_price.text = "${RoundUtils.roundPrice(seatPrice)} ${BusinessUtils.getCurrencySymbol(
            this,
            trip.currency
        )}"
        tv_total_value.text = getPriceText()
        layout_cost_and_seats.removeAllViews()
        for (index in segmentList.indices) {
            val segment = segmentList[index]
            val view = layoutInflater.inflate(R.layout.item_trip_route_filled, null, false)
            view.tv_route.text =
                    getString(
                        R.string.trip_address_selector_segmentable,
                        BusinessUtils.parseAddress(this, segment.addressList[0]),
                        BusinessUtils.parseAddress(this, segment.addressList[1])
                    )

            view.tv_cost.text = "${RoundUtils.roundPrice(segment.segmentCost)} ${BusinessUtils.getCurrencySymbol(
                this,
                trip.currency
            )}"
            // Shows busy seats over the trip's total, e.g. "2/4".
            view.tv_seats.text = "${segment.busySeats}/${trip.seatsCount}"

            // Hide last divider
            if (index == segmentList.lastIndex) view.divider.visibility = View.INVISIBLE
            layout_cost_and_seats.addView(view)
            if (index < segmentList.lastIndex) {
                layout_cost_and_seats.addView(createDivider())
            }
        }

        tv_segment.text = getString(
            R.string.trip_address_selector_segmentable,
            BusinessUtils.parseAddress(this, segmentList[segmentIndexSelected].addressList[0]),
            BusinessUtils.parseAddress(this, segmentList[segmentIndexSelected].addressList[1])
        )
        showAddresses(addressList, startPointId, endPointId)
        fillTariffLayout()
    }

    /**
     * Thin full-width line colored from the theme attribute content_stroke2.
     */
    private fun createDivider(): View {
        return View(this).apply {
            setBackgroundColor(getColorFromAttr(this@TripInfoActivity, R.attr.content_stroke2))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.divider_small)
            )
        }
    }

    /**
     * Stores the trip and its currency, works out free seats (e.g. 4 seats with 1 occupied gives
     * 3) and sets the enabled state of the seat and reserve controls.
     */
    override fun showTripInfo(trip: Trip?) {
        if (trip == null) return
        this.trip = trip
        availableSeatsCount = trip.seatsCount - trip.occupiedSeats
        // Cargo trips hide the seat count and passenger controls and show the tariff label.
        if (presenter.isCargoTrips) {
            tv_tariff_label.show()
            divider_cost_and_seats.hide()
            layout_seats.hide()
            passenger_count.hide()
        }
        currency = trip.currency
        // Minus starts disabled because the count starts at one.
        btn_minus.isEnabled = false
        // Reserving stays enabled when seats remain or the trip type is "TYPE_CARGO"; otherwise
        // the button is disabled and colored grey.
        action_button.isEnabled = availableSeatsCount != 0 || trip.type == "TYPE_CARGO"
        tv_button_text.isEnabled = availableSeatsCount != 0 || trip.type == "TYPE_CARGO"
        if (availableSeatsCount == 0 && trip.type != "TYPE_CARGO") {
            action_button.setCardBackgroundColor(
                getColorFromAttr(this, R.attr.content_stroke2)
            )
        } else {
            action_button.setCardBackgroundColor(
                getColorFromAttr(this, R.attr.accent_bg)
            )
        }
        // With one or no free seats, the one already counted is the maximum, so plus is disabled.
        if (availableSeatsCount <= 1) {
            btn_plus.isEnabled = false
        }
        // The car block is filled only when carId is set; otherwise its label, divider and layout
        // are hidden.
        if (trip.carId != null) {
            tv_car_name.text = trip.carName
            tv_number.text = "${trip.gosNumber}, ${trip.color}"
            GlideApp.with(this)
                .load(
                    Uri.parse(
                        trip.carPhoto
                    )
                )
                .placeholder(R.drawable.placeholder_profile)
                .circleCrop()
                .into(iv_driver_photo)
        } else {
            tv_car_label.hide()
            divider_car.hide()
            layout_car.hide()
        }

        // The comment block shows only for a non-empty comment.
        l_comment.setVisibility(trip.comment.isNotEmpty())
        if (trip.comment.isNotEmpty()) {
            tv_comment.setText(trip.comment)
        }
        tv_count.text = "1"
    }

    /**
     * Adds one switch row per option; a null list is treated as empty.
     */
    override fun showTripOptions(options: List<TripOptionsItem>?) {
        layout_options.show()
        for (option in options.orEmpty()) {
            val price = option.cost?.toDouble()
            val view = layoutInflater.inflate(R.layout.item_trip_option, null, false)
            with(view) {
                tv_name.text = option.name
                tv_price.text = "${RoundUtils.roundPrice(price)} ${BusinessUtils.getCurrencySymbol(
                    this@TripInfoActivity,
                    currency
                )}"
                // The contains checks keep each option in the list at most once, and every toggle
                // recomputes the total.
                sw_status.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        if (!selectedOptionsList.contains(option)) selectedOptionsList.add(option)
                    } else {
                        if (selectedOptionsList.contains(option)) selectedOptionsList.remove(option)
                    }
                    showPrice()
                }
            }

            // The description touch target is attached only when a non-empty description exists.
            if (option.description != null && option.description.isNotEmpty()) {
                // A touch on the end drawable shows the option description
                view.tv_name.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (event.rawX >= (view.tv_name.right -
                                    view.tv_name.compoundDrawables[2].bounds.width() * 2)
                        ) {
                            displayPopupWindow(option.description, view.tv_name)
                            return@setOnTouchListener true
                        }
                    }
                    return@setOnTouchListener false
                }
            }

            layout_options.addView(view)
        }
    }

    /**
     * A missing rating shows "5.0", and the call icon is hidden.
     */
    override fun showWorker(worker: Worker?, statusId: String?) {
        tv_driver_name.text = worker?.name ?: ""
        if (worker?.averageRating == null) {
            tv_driver_rating.text = "5.0"
        } else {
            tv_driver_rating.text = "${worker.averageRating.toDouble()}"
        }
        iv_call.hide()
    }

    /**
     * A non-null client info hides the seat selection and its divider.
     */
    override fun showTripClient(clientInfo: ClientInfo?) {
        clientInfo?.run {
            layout_seats.hide()
            divider_cost_and_seats.hide()
        }
    }

    /**
     * Loading hides the keyboard and shows the overlay; Warning hides it and shows the message;
     * any other state, including null, hides the overlay and shows the reserve button.
     */
    override fun showScreenState(screenState: ScreenState?) {
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(this, null)
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
                UiUtils.showSnackBar(screenState.errorMessage, this)
            }
            else -> {
                // Action 1 closes this screen and opens tracking for the trip, clearing screens
                // above it, with a slide-up transition.
                if (screenState?.action == 1) {
                    finish()
                    startActivity(
                        Intent(this, TrackingActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("id", trip?.tripId)
                            .putExtra("number", trip?.tripNumber)
                            .putExtra("title", getString(R.string.trip_title))
                            .putExtra("type", "TRIP")
                            .putExtra("arg_allow_back_action", true)
                            .putExtra("arg_is_back_to_main", true)
                    )
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                }
                action_button.show()
                UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
            }
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
