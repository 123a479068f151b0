/*
 * Drives a screen for booking a boat, showing its header, captain, date and timetable grid, cost
 * breakdown, route addresses, passenger choice and a checkout button. onCreate reads the boat id,
 * wires every listener and then calls presenter.prepareData; the presenter answers through the
 * BoatsOrderView callbacks (the show* methods). User input such as date, timetable slot, passenger
 * or addresses goes back to presenter methods, which push refreshed data through the same
 * callbacks. After an order is created, the presenter switches polling on and off through
 * initCheckingOrderInfo; switching it off can start tracking, which launches TrackingActivity. The
 * flags orderForYourself, passengerCount and addressesIsFilled, plus the polling handler and
 * runnable, are state shared between these callbacks and the view listeners.
 */
package com.veltalix.demorestaurant.ui.boats

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.boat.TimetableItem
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.boats.DetailCostInfo
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.ui.dialog.passenger.SelectPassengerDialog
import com.veltalix.demorestaurant.ui.dialog.text_reader.TextReaderDialog
import com.veltalix.demorestaurant.ui.dialog.warning.WarningDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.map.MapActivity
import com.veltalix.demorestaurant.ui.shop.product.list.ImageCarouselAdapter
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show as showView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_order_boat.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

class BoatsOrderActivity : MvpLocalizedCompatActivity(), BoatsOrderView {

    companion object {
        /**
         * Intent extra key for the boat id; onCreate reads it and later calls use it with !!, so
         * the activity must be started with this extra set.
         */
        const val ARG_BOAT_ID = "boat_id"
    }

    /**
     * Created lazily by Moxy from Koin's get, so every presenter call below goes to that single
     * instance.
     */
    val presenter by moxyPresenter { get<BoatsOrderPresenter>() }

    /**
     * Timetable grid adapter, seeded from presenter.timetableList in onCreate and refilled by
     * showTimetableList.
     */
    private var adapter: BaseItemsAdapter? = null

    /**
     * Polling pair: initCheckingOrderInfo builds both, and onDestroy removes any pending callback
     * so the loop ends with the activity.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null

    /**
     * True only when showAddressList received two or more addresses; changeButtonState copies it
     * into the checkout button's enabled state.
     */
    private var addressesIsFilled = false
    /**
     * True while no other passenger is chosen; the l_passenger touch handler uses it to choose
     * between opening the dialog and clearing the selection.
     */
    private var orderForYourself = true
    /**
     * Kept within 1..presenter.boat.capacity by the minus and plus buttons.
     */
    private var passengerCount = 1

    /**
     * Filled from the ARG_BOAT_ID extra in onCreate and passed to presenter.prepareData and
     * presenter.getBoat.
     */
    var boatId: String? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * Each dialog reference is kept so that an isNotShowing check can stop a second copy from
     * opening while one is visible.
     */
    private var dialogError: HasNoConnectionDialog? = null
    private var textReaderDialog: TextReaderDialog? = null
    private var passengerDialog: SelectPassengerDialog? = null
    private var autocompleteDialog: AutocompleteDialog? = null
    private var imageAdapter: ImageCarouselAdapter? = null
    /**
     * dateFormat builds the day string sent to the presenter; dateFormatText builds the label the
     * user sees for the same day.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val dateFormatText = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
    /**
     * Starts as today, matching the label set on tv_selected_time in onCreate.
     */
    var date: String = dateFormat.format(Date())

    /**
     * Order matters: the layout and insets come first, then the boat id, adapter and listeners,
     * and prepareData comes last so presenter callbacks find every view already wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Draws behind the system bars, which is why configInsets has to add the bar sizes back as
        // margins.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_order_boat)

        // Status bar takes the content background colour at 30% alpha.
        window.statusBarColor = UiUtils
            .getColorWithAlpha(getColorFromAttr(R.attr.content_bg), 0.3f)

        configInsets()


        intent.extras?.let {
            boatId = it.getString(ARG_BOAT_ID)
        }

        // Gets a copy of the presenter's list; only TimetableItem clicks are forwarded, so any
        // other IHasId rows in the grid ignore taps.
        adapter = BaseItemsAdapter(
            presenter.timetableList.toMutableList(),
            object : OnItemClickListener {
                override fun onItemClick(item: IHasId) {
                    if (item is TimetableItem) {
                        presenter.onClickTimetable(item)
                    }
                }
            }
        )
        val layoutManager = GridLayoutManager(this, 3)
        rv_timetable.layoutManager = layoutManager
        // Even spacing between the columns of the timetable grid
        rv_timetable.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Example with density 2 and 3 spans: spacing is 16 px; column 0 gets left 0 and
                // right 11, column 1 gets left 5 and right 6, column 2 gets left 10 and right 0,
                // so every cell loses about the same width.
                val spacing = (8 * resources.displayMetrics.density).toInt()
                val column = parent.getChildAdapterPosition(view) % layoutManager.spanCount
                outRect.left = column * spacing / layoutManager.spanCount
                outRect.right = spacing - (column + 1) * spacing / layoutManager.spanCount
                outRect.bottom = spacing
            }
        })
        rv_timetable.adapter = adapter


        tv_selected_time.text = dateFormatText.format(Date())


        tv_selected_time.setOnClickListener {
            // The picker opens on the current day.
            val c = Calendar.getInstance()
            val dpd = DatePickerDialog(
                this, { view, _, _, _ ->
                    tv_selected_time.text =
                        dateFormatText.format(DateUtils.getDateFromDatePicker(view))
                    // The label and the date field are both refreshed from the picked day, and the
                    // boat is reloaded for that date.
                    date = dateFormat.format(DateUtils.getDateFromDatePicker(view))
                    presenter.getBoat(boatId!!, date)
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
            )
            dpd.show()

            // Setting minDate to the current time blocks earlier days; it is set after show(), on
            // the dialog's own DatePicker.
            dpd.datePicker.minDate = c.timeInMillis

        }

        // Acts only on ACTION_UP, and returning true consumes every touch event on this view.
        l_passenger.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (orderForYourself) {
                    openPassengerDialog()
                } else {
                    // A tap on the trailing icon clears the selected passenger
                    if (event.rawX >= l_passenger.right - l_passenger.compoundDrawables[2].bounds.width() * 2) {
                        // compoundDrawables[2] is the end icon, the close icon set in
                        // openPassengerDialog; the tap zone is twice its width from the right
                        // edge. Clearing tells the presenter there is no passenger and restores
                        // the arrow icon.
                        presenter.updatePassenger(null)
                        orderForYourself = true
                        l_passenger.text = getString(R.string.order_for_other_client)
                        l_passenger.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null, null, getDrawableCompat(R.drawable.arrow_next), null
                        )
                    } else {
                        openPassengerDialog()
                    }
                }
            }
            true
        }

        btn_back.setOnClickListener {
            onBackPressed()
        }

        // The counter starts at 1 with minus disabled, since 1 is the lower bound.
        layout_count.findViewById<TextView>(R.id.tv_count).text = passengerCount.toString()
        layout_count.findViewById<ImageButton>(R.id.btn_minus).isEnabled = false

        layout_count.findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
            // Decrements only above 1, re-enables plus whenever the count is below capacity, and
            // disables minus again on reaching 1.
            if (passengerCount > 1) {
                passengerCount--
                this.passengerCount = passengerCount
                layout_count.findViewById<TextView>(R.id.tv_count)
                    .text = this.passengerCount.toString()

                layout_count.findViewById<ImageButton>(R.id.btn_plus).isEnabled =
                    this.passengerCount < presenter.boat.capacity

                if (this.passengerCount == 1) {
                    layout_count.findViewById<ImageButton>(R.id.btn_minus).isEnabled = false
                }
            }
        }

        layout_count.findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
            // Example with capacity 4: going from 3 to 4 leaves plus disabled, because 4 < 4 is
            // false. Minus is always re-enabled because the count is now at least 2.
            passengerCount++
            layout_count.findViewById<ImageButton>(R.id.btn_minus).isEnabled = true
            layout_count.findViewById<TextView>(R.id.tv_count).text = passengerCount.toString()
            layout_count.findViewById<ImageButton>(R.id.btn_plus).isEnabled =
                passengerCount < presenter.boat.capacity
        }

        tv_button_text.text = getString(R.string.button_checkout)
        tv_button_text.setCompoundDrawables(
            null, null, null, null
        )

        action_button.setOnClickListener {
            // Ordering needs an authorized profile; otherwise a toast is shown and LoginActivity
            // is opened with back navigation allowed.
            if (presenter.profile.authorized) {
                presenter.createOrder()
            } else {
                Toast.makeText(this, getString(R.string.auth_required), Toast.LENGTH_LONG)
                    .show()
                startActivityForResult(
                    Intent(this, LoginActivity::class.java)
                        .putExtra("arg_allow_back_action", true),
                    AppConstants.REQUEST_CODE_ACTIVITY_LOGIN
                )
            }
        }

        // Kicks off loading once all views and listeners are ready.
        presenter.prepareData(boatId!!, date)
    }


    /**
     * Opens one passenger picker at a time. A selection is sent to the presenter and switches the
     * label between the plain prompt with an arrow and a two-colour prompt plus name with a close
     * icon.
     */
    private fun openPassengerDialog() {
        if (passengerDialog.isNotShowing()) {
            passengerDialog = SelectPassengerDialog(presenter.passengerFriend,
                object : SelectPassengerDialog.OnPassengerSelectedListener {
                    override fun onSelected(passenger: Passenger) {
                        presenter.updatePassenger(passenger)
                        orderForYourself = passenger == null

                        if (passenger != null) {
                            // The HTML shows the prompt in primaryColor and, on a second line, the
                            // passenger's first and last name in secondaryColor.
                            l_passenger.text = UiUtils.fromHtml(
                                "<font color='${primaryColor}'>${getString(R.string.order_for_other_client)} </font>" +
                                        "<br><font color='${secondaryColor}'>${passenger.name} ${passenger.lastName}</font>"
                            )
                            l_passenger.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null, null, getDrawableCompat(R.drawable.close_gray), null
                            )
                        } else {
                            l_passenger.text = getString(R.string.order_for_other_client)
                            l_passenger.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null, null, getDrawableCompat(R.drawable.arrow_next), null
                            )
                        }
                    }

                })
            passengerDialog?.show(supportFragmentManager)
        }
    }


    /**
     * Fills the static boat header. The description block is made visible only when the text is
     * non-empty, but the "complete description" reader listener is installed either way.
     */
    override fun showHeader(
        boatName: String,
        description: String,
        dockName: String,
        tagList: List<String>,
        photo: List<String?>,
        status: String,
        inFavorites: Boolean
    ) {
        tv_base_berth.text = dockName
        tv_boat_name.text = boatName

        if (description.isNotEmpty()) {
            tv_description.showView()
            tv_description_title.showView()
            tv_complete_description.showView()
            tv_description.text = description
        }
        tv_complete_description.setOnClickListener {
            if (textReaderDialog.isNotShowing()) {
                textReaderDialog =
                    TextReaderDialog(
                        getString(R.string.activity_boat_order_description_title),
                        description,
                        false
                    )
                textReaderDialog?.show(supportFragmentManager)
            }
        }

        // The carousel is built only when presenter.photoList holds more than one photo; the photo
        // argument is not read here.
        if (presenter.photoList.size > 1) {
            imageAdapter = ImageCarouselAdapter(this, presenter.photoList, false, false)
            image_pager.adapter = imageAdapter

            indicator.setViewPager(image_pager)

        }

        // Removes earlier tag views so repeated calls do not stack duplicates.
        flex_tags.removeAllViews()
        if (tagList.isNotEmpty()) {
            val viewList = mutableListOf<TextView>()
            tagList.forEach {
                val placeholder = TextView(this)
                placeholder.text = it
                placeholder.setTextColor(getColorFromAttr(R.attr.content_stroke))
                flex_tags.addView(placeholder)
                viewList.add(placeholder)
            }

            // flexLines are known only after layout, so separator clean-up runs once, in a
            // listener that removes itself straight away.
            flex_tags.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    flex_tags.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    var indexShift = 0

                    // Drop separators that ended up at the start of a wrapped line
                    for (i in 1 until flex_tags.flexLines.size) {
                        // flexLines still count the views as they were before removal, so
                        // subtracting indexShift maps to the current list. Example: if tags are A,
                        // •, B, •, C and lines two and three start at original indexes 1 and 3,
                        // both separators go, the second one found at 3 - 1 = 2.
                        val index = flex_tags.flexLines[i].firstIndex - indexShift
                        val view = viewList[index]
                        if (view.text == "  •  ") {
                            viewList.removeAt(index)
                            flex_tags.removeView(view)

                            indexShift++
                        }
                    }

                    // tagList.size - 1 - indexShift is the last child left after removals; a
                    // trailing separator is blanked rather than removed.
                    val lastViewInList = flex_tags[tagList.size - 1 - indexShift] as TextView
                    if (lastViewInList.text == "  •  ") {
                        lastViewInList.text = ""
                    }
                }
            })
        }
    }

    /**
     * Reveals the captain block and loads the avatar cropped to a circle with Glide.
     */
    override fun showCaptain(name: String, rating: Float, rateCount: String, photo: String) {
        placeholder_driver_with_options.showView()

        tv_driver_name.text = name
        rb_rating.rating = rating
        tv_rating_count.text = rateCount
        GlideApp.with(this)
            .load(Uri.parse(photo))
            .circleCrop()
            .into(iv_avatar)

    }

    override fun showCostData(costData: DetailCostInfo?) {

        // The plus button is re-checked here because the boat's capacity may only be known once
        // cost data arrives; a null costData changes nothing else.
        layout_count.findViewById<ImageButton>(R.id.btn_plus).isEnabled =
            passengerCount < presenter.boat.capacity

        costData?.let {
            val currency = BusinessUtils.getCurrencySymbol(this, it.currency)

            costData.rent?.let {
                // Cost strings that cannot be parsed count as 0.0 before rounding.
                val cost = RoundUtils.roundPrice(it.cost?.toDoubleOrNull() ?: 0.0)
                // Only the "per_hour" rent type adds a duration suffix; any other type leaves it
                // empty.
                val duration = when (it.type) {
                    "per_hour" -> "за 1 час"
                    else -> ""
                }
                tv_rent_value.text =
                    getString(R.string.activity_boat_order_rent_cost_value, cost, currency, duration)
            }
            // Summary time is treated as minutes; a missing value shows as 0.
            tv_walking_time.text =
                DateUtils.getTimeFromMinutes(this, costData.summaryTime?.toInt() ?: 0)

            tv_total_value.text =
                "${RoundUtils.roundPrice(costData.summaryCost?.toDoubleOrNull() ?: 0.0)} $currency"

            costData.dock?.let {
                tv_dock_name.text = it.name
                val dockCost = RoundUtils.roundPrice(it.cost?.toDoubleOrNull() ?: 0.0)
                tv_dock_cost.text =
                    getString(R.string.activity_boat_order_dock_cost_value, dockCost, currency)
            }
        }
    }

    /**
     * Expects at least one address, since index 0 is read unconditionally. It sets the checkout
     * state and then renders the first point and, depending on tariff and count, the second point
     * or a stop count.
     */
    override fun showAddressList(addressList: List<Address>) {

        addressesIsFilled = addressList.size > 1

        changeButtonState()

        // "FAKE" entries show their label as-is; otherwise the house is appended unless the label
        // already contains it, e.g. label "Main St" and house "5" give "Main St, 5", while label
        // "Main St 5" stays unchanged.
        val text = if (addressList[0].useType == "FAKE") {
            addressList[0].label
        } else {
            if (addressList[0].label.contains(addressList[0].house)) {
                addressList[0].label
            } else {
                "${addressList[0].label}, ${addressList[0].house}"
            }
        }

        // A real, non-GPS address is shown as label in primaryColor over city in secondaryColor.
        if (addressList[0].useType != "FAKE" && addressList[0].isGps.not()) {
            val spannable = SpannableString("$text\n${addressList[0].city}")
            spannable.setSpan(
                ForegroundColorSpan(primaryColor),
                0,
                text.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(secondaryColor),
                text.length,
                spannable.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            tv_search_address.text = spannable
        } else {
            // The trailing newline keeps the two-line shape of the spanned branch.
            tv_search_address.text =
                "$text\n"
        }

        // Both listeners capture this addressList; the second passes an empty label while there is
        // no second point, so the dialog starts blank.
        tv_search_address.setOnClickListener {
            openAutocompleteDialog(addressList[0].label, 0)
        }

        tv_add_address.setOnClickListener {
            openAutocompleteDialog(if (addressList.size <= 1) "" else addressList[1].label, 1)
        }
        val tariff = presenter.tariff

        // A "one_only" tariff that does not allow offering a price hides every second-address
        // control.
        ic_add_address.isVisible = false
        vertical_view.isVisible =
            !(tariff.addressCount == "one_only" && !tariff.allowOfferPrice)
        tv_add_address.isVisible =
            !(tariff.addressCount == "one_only" && !tariff.allowOfferPrice)
        ic_last_address.isVisible = !(tariff.addressCount == "one_only" && !tariff.allowOfferPrice)

        if (tariff.addressCount == "one_only" && !tariff.allowOfferPrice) {
            ic_add_address.hide()
        } else {
            // Example: 1 address shows the destination prompt, 2 show the second address, and 4
            // show "3" followed by the plural form of stops for 3.
            when (addressList.size) {
                1 -> {
                    tv_add_address.text =
                        "${getString(R.string.specify_destination_address)}\n"
                }
                2 -> {
                    val secondAddressText = if (addressList[1].label.contains(addressList[1].house)) {
                        addressList[1].label
                    } else {
                        "${addressList[1].label}, ${addressList[1].house}"
                    }
                    val addressCity = addressList[1].city
                    val secondAddressSpannable =
                        SpannableString("$secondAddressText\n$addressCity")
                    secondAddressSpannable.setSpan(
                        ForegroundColorSpan(primaryColor),
                        0,
                        secondAddressText.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    secondAddressSpannable.setSpan(
                        ForegroundColorSpan(secondaryColor),
                        secondAddressText.length,
                        secondAddressSpannable.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    tv_add_address.text = secondAddressSpannable

                    // Shorten the address to a single line once the text has been laid out
                    tv_add_address.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tv_add_address.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Example: if the first laid-out line ends at offset 30,
                            // visibleAddress keeps 29 characters, then 4 more are cut and "..." is
                            // added, giving 25 characters plus the ellipsis above the city line.
                            if (tv_add_address.lineCount > 2) {
                                val visibleAddress = tv_add_address.text.subSequence(
                                    0, tv_add_address.layout.getLineEnd(0) - 1
                                ).toString()

                                val finalText =
                                    visibleAddress.subSequence(0, visibleAddress.length - 4)
                                        .toString() + "..."


                                val spannable = SpannableString("$finalText\n$addressCity")
                                spannable.setSpan(
                                    ForegroundColorSpan(primaryColor),
                                    0,
                                    finalText.length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                spannable.setSpan(
                                    ForegroundColorSpan(secondaryColor),
                                    finalText.length,
                                    spannable.length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                tv_add_address.text = spannable
                            }
                        }
                    })
                }
                else -> {
                    val points = resources.getQuantityString(
                        R.plurals.stops, addressList.size - 1
                    )

                    tv_add_address.text = "${addressList.size - 1} $points\n"
                }
            }
        }
    }

    /**
     * Shows one non-cancelable connection dialog at a time; the left button dismisses it and
     * retries through the listener, and the right button opens network settings.
     */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        if (dialogError.isNotShowing()) {
            dialogError = HasNoConnectionDialog(
                getString(R.string.error_connecting_internet),
                getString(R.string.button_repeat),
                getString(R.string.button_to_settings),
                object : HasNoConnectionDialog.DialogActionListener {
                    override fun onLeftClick() {
                        dialogError?.dialog?.dismiss()

                        listener.onRepeat()
                    }

                    override fun onRightClick() {
                        dialogError?.dialog?.dismiss()
                        // On Android Q and later the internet connectivity panel opens for a
                        // result; older versions open roaming settings and set the Success state
                        // at once, which hides the fullscreen overlay.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startActivityForResult(
                                Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY),
                                AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS
                            )
                        } else {
                            startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))

                            showScreenState(ScreenState.Success())
                        }
                    }
                }
            )
            dialogError?.isCancelable = false
            dialogError?.show(supportFragmentManager)
        }
    }

    /**
     * processing = true starts a poll that calls requestOrderInfo right away and then every 5
     * seconds. processing = false cancels it and, only if polling had been set up and
     * shouldStartTracking is true, asks the presenter to start tracking.
     */
    override fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean) {
        if (processing) {
            // Cancels any loop already running so that two polls never overlap.
            if (runnableOrderInfo != null) {
                handlerOrderInfo?.removeCallbacks(runnableOrderInfo!!)
            }
            // Polls the order info and reschedules itself
            runnableOrderInfo = runnable {
                presenter.requestOrderInfo()

                handlerOrderInfo?.postDelayed(
                    this,
                    TimeUnit.SECONDS.toMillis(5)
                )
            }

            // The runnable reads handlerOrderInfo when it runs, so its reposts go to this new
            // handler; the main looper keeps presenter calls on the UI thread.
            handlerOrderInfo = Handler(Looper.getMainLooper())
            handlerOrderInfo?.post(runnableOrderInfo!!)

        } else {
            if (handlerOrderInfo != null || runnableOrderInfo != null) {

                if (runnableOrderInfo != null && handlerOrderInfo != null) {
                    handlerOrderInfo?.removeCallbacks(runnableOrderInfo!!)
                }

                if (shouldStartTracking) {
                    presenter.startTracking()
                }
            }
        }
    }

    override fun showTimetableList(timetableList: List<IHasId>) {
        // Replaces the grid contents with a fresh mutable copy of the list.
        adapter?.setItem(timetableList.toMutableList())
    }

    override fun showOrderCreationWarning() {
        // The order layout is restored before the warning dialog opens over it.
        showScreenState(ScreenState.Success())

        val dialog = WarningDialog()
        dialog.show(supportFragmentManager)
    }

    /**
     * Only the flag is stored; it changes how the next tap on l_passenger is handled.
     */
    override fun showPassenger(orderForYourself: Boolean, passenger: Passenger?) {
        this.orderForYourself = orderForYourself
    }

    /**
     * Opens TrackingActivity in a new task with the order id, number and type, plus flags to allow
     * back navigation and return to main, using a slide-up transition.
     */
    override fun startTracking(
        orderId: String,
        orderNumber: String,
        orderType: String,
        orderStatus: String?
    ) {
        val intent = Intent(this, TrackingActivity::class.java)

        intent.putExtra("arg_allow_back_action", true)
            .putExtra("arg_allow_back_action", true)
            .putExtra("arg_is_back_to_main", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("id", orderId)
            .putExtra("number", orderNumber)
            .putExtra("type", orderType)

        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Opens one address picker for point index 0 or 1. When the first address is not empty, its
     * coordinates are sent as "user_coords", with a missing lat or lon sent as "0.0".
     */
    private fun openAutocompleteDialog(label: String, index: Int) {
        if (autocompleteDialog.isNotShowing()) {

            val address = presenter.addressList[0]

            val bundle = Bundle().apply {
                putInt("point_num_key", index)
                putString("point_label", label)
                putBoolean("show_current_location", false)
                putBoolean("show_map_selection", true)
                if (address.isAddressEmpty().not()) {
                    putStringArrayList(
                        "user_coords",
                        arrayListOf(address.lat ?: "0.0", address.lon ?: "0.0")
                    )
                }
            }
            autocompleteDialog = AutocompleteDialog.newInstance(bundle)

            autocompleteDialog?.listener = object : AutocompleteDialog.OnAddressSelectedListener {
                override fun onAddressSelected(address: Address, index: Int) {
                    // Edits a copy of the presenter's list: index 0 replaces the origin, and any
                    // other index appends the second point or replaces it, so the list never grows
                    // past two here.
                    val addressList: MutableList<Address> = presenter.addressList.toMutableList()

                    // The "SELECT_ON_THE_MAP" choice opens MapActivity for this order and point
                    // instead; the new address arrives later through onActivityResult.
                    if (address.useType != "SELECT_ON_THE_MAP") {
                        if (index == 0) {
                            addressList[0] = address
                        } else {
                            if (addressList.size <= 1) {
                                addressList.add(address)
                            } else {
                                addressList[1] = address
                            }
                        }
                        presenter.updateAddresses(addressList)
                    } else {
                        startActivityForResult(
                            Intent(this@BoatsOrderActivity, MapActivity::class.java)
                                .putExtra("point_order_id", presenter.order.id)
                                .putExtra("point_num_key", index),
                            AppConstants.REQUEST_CODE_ACTIVITY_MAP
                        )
                    }
                }
            }

            autocompleteDialog?.show(supportFragmentManager)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the map request is handled, by reloading addresses from the presenter whatever the
        // result code.
        if (requestCode == AppConstants.REQUEST_CODE_ACTIVITY_MAP) {
            presenter.refreshAddressList()
        }
    }

    /**
     * Because the window draws edge to edge, the order panel gets left, bottom and right margins
     * equal to the system bar insets. The back, favourite and share buttons get the top inset plus
     * a fixed dimension. Each listener returns CONSUMED, so its view's children receive no insets.
     */
    private fun configInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(layout_order) { v, insets ->
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams

            layoutParams.leftMargin = navigationBarInsets.left
            layoutParams.bottomMargin = navigationBarInsets.bottom
            layoutParams.rightMargin = navigationBarInsets.right

            v.layoutParams = layoutParams

            WindowInsetsCompat.CONSUMED
        }

        ViewCompat.setOnApplyWindowInsetsListener(btn_back) { v, insets ->
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams

            layoutParams.topMargin = navigationBarInsets.top + resources.getDimensionPixelOffset(
                R.dimen.toolbar_back_button_margin_start
            )

            v.layoutParams = layoutParams

            WindowInsetsCompat.CONSUMED
        }

        ViewCompat.setOnApplyWindowInsetsListener(btn_favorite) { v, insets ->
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams

            layoutParams.topMargin = navigationBarInsets.top + resources.getDimensionPixelOffset(
                R.dimen.toolbar_back_button_margin_start
            )

            v.layoutParams = layoutParams

            WindowInsetsCompat.CONSUMED
        }

        ViewCompat.setOnApplyWindowInsetsListener(btn_share) { v, insets ->
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams

            layoutParams.topMargin = navigationBarInsets.top + resources.getDimensionPixelOffset(
                R.dimen.toolbar_back_button_margin_start
            )

            v.layoutParams = layoutParams

            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onDestroy() {
        // Removes a pending poll so the runnable stops calling the presenter once the activity is
        // destroyed.
        runnableOrderInfo?.let { handlerOrderInfo?.removeCallbacks(it) }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun changeButtonState() {
        // Checkout is enabled only when two or more addresses are known.
        action_button.isEnabled = addressesIsFilled
    }

    /**
     * Success hides the overlay and shows the order layout. Warning keeps the order layout, shows
     * a snackbar and puts the overlay in "HIDDEN" mode. Error hides the order layout and shows the
     * message in "WARNING" mode. Any other state shows the overlay over a hidden layout.
     */
    override fun showScreenState(screenState: ScreenState) {
        fullscreen_dialog.isVisible = screenState !is ScreenState.Success
        layout_order.isVisible = !(screenState !is ScreenState.Success &&
                screenState !is ScreenState.Warning)

        if (screenState is ScreenState.Error) {
            UiUtils.changeFullscreenDialogState(
                fullscreen_dialog,
                "WARNING",
                null,
                screenState.errorMessage
            )
        }

        if (screenState is ScreenState.Warning) {
            UiUtils.showSnackBar(screenState.errorMessage, this)
            UiUtils.changeFullscreenDialogState(
                fullscreen_dialog,
                "HIDDEN",
                null,
                null
            )
        }
    }
}
