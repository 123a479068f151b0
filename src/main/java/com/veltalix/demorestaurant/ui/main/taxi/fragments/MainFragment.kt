/*
 * Drives the taxi ordering main screen: a map fragment built by MapFactory sits behind a lockable
 * bottom sheet that holds the tariff group and tariff lists, the pickup and destination rows, the
 * option rows and one action button. The Moxy presenter pushes state in through the MainView show
 * methods, and the map reports reverse-geocode requests, marker positions, city polygons and state
 * changes back through MapFragmentCallback. User edits go out to the presenter, mostly through
 * updateAddresses or updateOrder, and the shown addressList is replaced whenever showAddressList
 * runs. onViewCreated must create mapContoller and the adapters before any callback arrives.
 * onStart then refreshes the profile, prepares the temporary order and calls init, which builds
 * the time picker and starts the order status check.
 */
package com.veltalix.demorestaurant.ui.main.taxi.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.RouteLinePoint
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.boats.BoatsOrderActivity
import com.veltalix.demorestaurant.ui.dialog.OpenTariffLinkDialog
import com.veltalix.demorestaurant.ui.dialog.address_selection.AddressSelectionDialog
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog
import com.veltalix.demorestaurant.ui.dialog.boats_package.filter.BoatFilterDialog
import com.veltalix.demorestaurant.ui.dialog.boats_package.pier.PierInfoDialog
import com.veltalix.demorestaurant.ui.dialog.carfilter.CarFilterDialog
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.ui.dialog.order_comment.OrderCommentDialog
import com.veltalix.demorestaurant.ui.dialog.passenger.SelectPassengerDialog
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferDialog
import com.veltalix.demorestaurant.ui.dialog.quantity_selection.QuantitySelectionDialog
import com.veltalix.demorestaurant.ui.dialog.warning.WarningDialog
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.ui.main.taxi.list.TariffAdapter
import com.veltalix.demorestaurant.ui.main.taxi.list.TariffGroupAdapter
import com.veltalix.demorestaurant.ui.map.MapActivity
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.payment.PaymentActivity
import com.veltalix.demorestaurant.ui.shop.ShopRootActivity
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.view.behavior.LockableBottomSheetBehavior
import com.veltalix.demorestaurant.util.DateTimeListener
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.runnable
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.CenterSmoothScroller
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.dp
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import java.util.Calendar
import java.util.Date
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Bottom offset in dp, converted with the dp extension, subtracted from the bottom-sheet peek
 * height when updateAddressBlock tells the map how much of the screen the sheet covers.
 */
private const val MAP_OFFSET_BOTTOM = 16

/**
 * The layout id goes to the Fragment constructor, so the base class inflates fragment_main. Views
 * are looked up again with requireView().findViewById on every use, so any of these methods throws
 * if it runs while no view exists.
 */
class MainFragment : MvpAppCompatFragment(R.layout.fragment_main), MainView,
    MapFactory.MapFragmentCallback {
    /**
     * False only after onPolygonDetect receives a null city. It hides the bottom buttons, stops
     * map-object requests and stops reverse results from replacing the pickup. onReverseReceived
     * sets it back to true at its end on every call.
     */
    internal var addressIsSupported = true

    /**
     * Main-looper handler and runnable that slide the bottom panels back up. showContent posts the
     * runnable with a delay and hideContent removes it, so a hide that follows a show within that
     * delay cancels the slide-in.
     */
    private lateinit var handlerBottomList: Handler
    private lateinit var runnableBottomTranslation: Runnable

    /**
     * Created in onViewCreated. showTariffGroupList uses it without a null check, so group lists
     * must not arrive before the view exists.
     */
    internal lateinit var tariffGroupAdapter: TariffGroupAdapter
    private var tariffAdapter: TariffAdapter? = null
    /**
     * Built once in onCreate. scrollToPosition reuses it by resetting targetPosition before each
     * scroll.
     */
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    /**
     * Each open dialog is kept in a field so the open methods can check isNotShowing and avoid
     * stacking a second copy of the same dialog.
     */
    private var addressSelectionDialog: AddressSelectionDialog? = null
    private var autocompleteDialog: AutocompleteDialog? = null
    private var commentDialog: OrderCommentDialog? = null
    private var passengerDialog: SelectPassengerDialog? = null
    private var carFilterDialog: CarFilterDialog? = null
    private var boatSelectionDialog: BoatFilterDialog? = null
    private var wishesDialog: OrderWishesDialog? = null
    private var pierInfoDialog: PierInfoDialog? = null
    private var quantitySelectionDialog: QuantitySelectionDialog? = null
    private var tariffLinkDialog: OpenTariffLinkDialog? = null

    /**
     * Set in onViewCreated and replaced in restartMap. handleLocation, the location button and
     * most presenter callbacks use it directly, so none of them may run before onViewCreated.
     */
    lateinit var mapContoller: MapContoller

    /**
     * Handler and runnable for the order status polling loop that initCheckingOrderInfo starts and
     * stops. The runnable reposts itself through this field.
     */
    private var handlerOrderInfo: Handler? = null
    private var runnableOrderInfo: Runnable? = null

    /**
     * ARGB colors read from theme attributes in onViewCreated. primaryColor colors the first line
     * of each two-line row and secondaryColor the second, both through spans and through HTML font
     * tags.
     */
    private var backgroundColor = 0
    internal var primaryColor = 0
    internal var secondaryColor = 0

    /**
     * Duration and distance text built by showOrderSummaryData. When it is not empty,
     * updateAddressBlock shows it under the destination instead of the destination's city.
     */
    private var costingData = ""

    /**
     * Lets handleLocation centre the map on the first location fix only, unless the marker still
     * sits at latitude 0.0.
     */
    private var isFirstStart = true
    /**
     * Keeps prepareCarsRequest to one map-object request per boat tariff. It is reset when the
     * tariff or address list changes away from a boat context and when the city is unsupported.
     */
    private var isMapObjectsWasRequested = false
    /**
     * Placeholder order until the presenter calls showOrder. Its status, comment, passenger and
     * orderTime feed the click handlers and tuneTimePicker.
     */
    private var order = Order("empty")
    /**
     * Set only by showProfile with a non-null value. The action button does nothing while it is
     * null. openCarFilterDialog, and tuneTimePicker when the order has a time, dereference it with
     * !!.
     */
    private var profile : Profile? = null

    /**
     * Built by tuneTimePicker only when profile is set. The preorder row's click handler shows it.
     */
    private lateinit var timePicker: SlideDateTimePicker

    /**
     * The sheet's behavior, cast to the lockable subclass. configPeekHeight sets its peek height
     * and showTariff switches swiping on or off per tariff type.
     */
    internal var behaviorContent: LockableBottomSheetBehavior<FrameLayout>? = null

    /**
     * Index 0 is the pickup point and any later entries are destinations. showAddressList replaces
     * the whole list with a mutable copy of what the presenter sends.
     */
    internal var addressList: MutableList<Address> = mutableListOf()
    /**
     * Last map point passed to onReverseRequest. It becomes the user coordinates for autocomplete
     * and address selection, and the origin for boat map-object requests.
     */
    private var markerLocation : LatLng? = null

    private var dialogError: HasNoConnectionDialog? = null

    /**
     * Injected lazily through Koin on first access.
     */
    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * Asks the host activity for location permission unless the DONT_REQUEST_LOCATION preference
     * is on. It also prepares the scroller and the delayed slide-in runnable. The host activity
     * must be MainTaxiActivity or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (!preferencesHelper.isPrefEnabled("DONT_REQUEST_LOCATION")) (requireActivity() as MainTaxiActivity).checkLocationPermissionsNew()

        smoothScroller = CenterSmoothScroller(requireActivity())

        handlerBottomList = Handler(Looper.getMainLooper())
        // Uses view?. because the runnable can fire after the view is gone, in which case it does
        // nothing. The button row slides back only while the address is supported, because
        // onPolygonDetect hides that row otherwise.
        runnableBottomTranslation = Runnable {
            view?.findViewById<FrameLayout>(R.id.bottom_container)?.animate()
                ?.translationY(0f)?.setDuration(300)
            if (addressIsSupported) {
                view?.findViewById<LinearLayout>(R.id.button_container)?.animate()
                    ?.translationY(0f)?.setDuration(300)
            }
        }
    }

    /**
     * Centres the map, with reverse geocoding and offset but no animation, on the first fix or
     * while the marker latitude is still exactly 0.0. After that, new fixes leave the camera alone
     * so the user's pan is kept.
     */
    fun handleLocation(location: LatLng) {
        if(isFirstStart || mapContoller.getMarkerCoords().latitude == 0.0){
            mapContoller.setCurrentLocation(location)
            mapContoller.showCurrentLocation(location, withReverse = true, withAnimation = false, withOffset = true)
            isFirstStart = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map gets an offset of 35 percent of the screen height, for example 700 px on a 2000
        // px screen. The map type comes from the stored profile.
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        mapContoller = MapFactory.getFragmentMap(
            mapType = presenter.fetchProfile().map,
            callback = this,
            offset = (screenHeight * 0.35).toInt(),
            activeState = false,
            allowOutsideZone = false
        )
        // Goes through the activity's fragment manager with a fixed tag and container, so
        // restartMap's identical replace swaps this map out for a new one.
        activity?.supportFragmentManager?.beginTransaction()?.replace(
            R.id.map_wrapper, mapContoller as androidx.fragment.app.Fragment, "map_factory_key"
        )?.commit()

        // A tap on a tariff stores it in the presenter, rebuilds the list for the current group,
        // then calls showTariff with performRequests true so cars and price are fetched again.
        // With no tariff chosen, the adapter gets a fake-type placeholder as the selection.
        tariffAdapter = TariffAdapter(requireActivity(), listOf(), object : TariffAdapter.TariffSelectedListener {
            override fun onTariffSelected(selectedTariff: Tariff, position: Int) {
                presenter.onTariffSelected(selectedTariff)
                presenter.refreshTariffList(presenter.tariffGroup?.groupId)
                showTariff(selectedTariff, true)
            }
            override val selectedTariff: Tariff get() = presenter.tariff ?: Tariff("", Tariff.TARIFF_TYPE_FAKE)
            override val addressSize: Int get() = addressList.size
        })
        requireView().findViewById<RecyclerView>(R.id.rv_tariff).adapter = tariffAdapter
        // A tap on a group stores it and rebuilds the tariff list for that group id.
        tariffGroupAdapter = TariffGroupAdapter(listOf(), object : TariffGroupAdapter.GroupSelectedListener {
            override fun onGroupSelected(tariffGroup: TariffGroup, position: Int) {
                presenter.onTariffGroupSelected(tariffGroup)
                presenter.refreshTariffList(tariffGroup.groupId)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_tariff_groups).adapter = tariffGroupAdapter

        primaryColor = requireActivity().getColorFromAttr(R.attr.content_text)
        secondaryColor = requireActivity().getColorFromAttr(R.attr.content_stroke)

        backgroundColor = requireActivity().getColorFromAttr(R.attr.content_bg)
        // Pushes the top view below the toolbar and status bar. For example, heights of 56 px and
        // 24 px give a top margin of 80 px.
        requireView().findViewById<View>(R.id.top).apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                0,
                UiUtils.getToolbarHeight(requireActivity()) + UiUtils.getStatusBarHeight(requireActivity()),
                0,
                0
            )
            layoutParams = params
        }

        // Posted so the pointer has been measured. Its bottom margin becomes three times its own
        // height, for example 120 px for a 40 px pointer.
        requireView().findViewById<View>(R.id.pointer).post {
            requireView().findViewById<View>(R.id.pointer).apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = (height * 3)
                layoutParams = params
            }
        }

        requireView().findViewById<ImageView>(R.id.ic_comments).show()

        // Runs the permission check first, then does nothing unless the activity has a current
        // location. For an order in "temp" status, the camera fits the whole route when there is
        // more than one address and otherwise centres on the user. For any other status, it moves
        // to the pickup without a reverse lookup.
        requireView().findViewById<FloatingActionButton>(R.id.btn_location)
            .setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(view: View) {
                    (requireActivity() as MainTaxiActivity).checkLocationPermissionsNew()
                    val currentLocation = (activity as MainTaxiActivity).currentLocation
                    if (currentLocation != null) {
                        if (order.status == "temp") {
                            if (addressList.size > 1) {
                                mapContoller.animateCameraByAddressList()
                            } else {
                                mapContoller.showCurrentLocation(currentLocation, true, true, true)
                            }
                        } else {
                            mapContoller.moveToAddress(addressList[0], withReverse = false, withAnimation = true, withOffset = false)
                        }
                    }
                }
            })

        // Dispatches on the selected tariff's type. Boat opens the boat filter, shop opens the
        // shop screen and link opens the link dialog. All other types need a loaded profile, and
        // nothing happens while profile is null.
        requireView().findViewById<CardView>(R.id.action_button).setOnClickListener {
            if (presenter.tariff != null) {
                if (presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_BOAT) {
                    if(boatSelectionDialog.isNotShowing()) {
                        boatSelectionDialog = BoatFilterDialog(
                            tariffId = presenter.tariff!!.tariffId
                        )
                        boatSelectionDialog!!.show(requireActivity().supportFragmentManager)
                    }
                } else if (presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_SHOP) {
                    // Shows the loading state while the shop activity starts with no transition
                    // animation. After 300 ms the state is set back to success, so the button is
                    // enabled again when the user returns.
                    showScreenState(ScreenState.Loading)
                    startActivity(
                        Intent(requireActivity(), ShopRootActivity::class.java)
                            .putExtra(
                                "provider_id",
                                presenter.tariff!!.providerId
                            )
                            .putExtra(
                                "shop_screen_caller",
                                "shop_screen_caller_map"
                            )
                    )
                    activity?.overridePendingTransition(0, 0)
                    Handler(Looper.getMainLooper()).postDelayed({ showScreenState(ScreenState.Success()) }, 300)
                } else if (presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_LINK) {
                    if(tariffLinkDialog.isNotShowing()) {
                        tariffLinkDialog = OpenTariffLinkDialog()
                        tariffLinkDialog!!.link = presenter.tariff!!.tariffLinkUrl
                        tariffLinkDialog!!.show(requireActivity().supportFragmentManager)
                    }
                } else {
                    if (profile != null) {
                        if (profile!!.authorized) {
                            // Price offers need a route. The dialog starts from the estimated
                            // price, or "0" when there is none.
                            if (presenter.tariff!!.allowOfferPrice) {
                                if(addressList.size > 1) {
                                    PriceOfferDialog(
                                        price = presenter.tariff!!.predvPrice ?: "0",
                                        listener = PriceOfferedListener(
                                            fragment = this@MainFragment,
                                            tariff = presenter.tariff
                                        )
                                    ).show(requireActivity().supportFragmentManager)
                                } else {
                                    Toast.makeText(requireActivity(), getString(R.string.error_required_at_least_two_points), Toast.LENGTH_SHORT).show()
                                }
                            } else if(presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_QUANTITATIVE) {
                                if(quantitySelectionDialog.isNotShowing()) {
                                    quantitySelectionDialog =
                                        QuantitySelectionDialog(
                                            tariff = presenter.tariff!!,
                                            listener = QuantityListener(
                                                fragment = this@MainFragment,
                                                tariff = presenter.tariff
                                            )
                                        )

                                    quantitySelectionDialog!!.show(requireActivity().supportFragmentManager)
                                }
                            } else if (presenter.tariff?.addressCount == "two_points" && addressList.size <= 1) {
                                Toast.makeText(requireActivity(), getString(R.string.error_required_at_least_two_points), Toast.LENGTH_SHORT).show()
                            } else {
                                presenter.createOrder(null, quantity = null, requirePayment = presenter.tariff!!.prepaymentRequired)
                            }
                        } else {
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.auth_required),
                                Toast.LENGTH_LONG
                            ).show()
                            // Unauthorized users are sent to login for a result. onActivityResult
                            // then refreshes the profile and tariffs on RESULT_OK.
                            startActivityForResult(
                                Intent(
                                    requireActivity(),
                                    LoginActivity::class.java
                                ).putExtra(
                                    "arg_allow_back_action",
                                    true
                                ), AppConstants.REQUEST_CODE_ACTIVITY_LOGIN
                            )
                        }
                    }
                }
            }
        }

        // The bottom container's layout behavior must be LockableBottomSheetBehavior, otherwise
        // this cast throws.
        behaviorContent = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.bottom_container)) as LockableBottomSheetBehavior<FrameLayout>?

        behaviorContent?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            // Passes every new state to the lockable behavior. When the sheet collapses while
            // other_buttons is visible and the address is supported, it also hides the dim
            // background.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                behaviorContent?.setChangedState(newState)
                if (requireView().findViewById<LinearLayout>(R.id.other_buttons).visibility == View.VISIBLE && (newState == BottomSheetBehavior.STATE_COLLAPSED) && addressIsSupported) {
                    requireView().findViewById<View>(R.id.background).hide()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (requireView().findViewById<LinearLayout>(R.id.other_buttons).visibility == View.VISIBLE) {
                    presenter.tariff?.addressCount == "one_only"
                }
            }
        })

        // Starts with both lists and the large tariff card hidden. showTariffList and
        // showTariffGroupList turn the lists on once data arrives.
        requireView().findViewById<View>(R.id.other_divider).hide()

        requireView().findViewById<RecyclerView>(R.id.rv_tariff_groups).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_tariff).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tv_bg_tariff_name).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_bg_tariff_cost).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_bg_tariff_img).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_bg_tariff_desc).visibility = View.GONE

        // Uses the current list size as the index, so a chosen address is added after the existing
        // points.
        requireView().findViewById<ImageView>(R.id.ic_add_address).setOnClickListener {
            openAutocompleteDialog(label = "", index = addressList.size)
        }

        // Returning true consumes the whole touch gesture. openCommentDialog is called for each
        // touch event it receives.
        requireView().findViewById<ImageView>(R.id.ic_comments)
            .setOnTouchListener { _: View?, _: MotionEvent? ->
                openCommentDialog()
                true
            }

        // Edits the pickup, pre-filled with its current label. This needs addressList to hold at
        // least one entry.
        requireView().findViewById<TextView>(R.id.tv_search_address)
            .setOnClickListener {
                openAutocompleteDialog(label = addressList[0].label, index = 0)
            }

        // With a destination already set, the selection dialog shows only the destinations (index
        // 1 onward) for editing, and markerLocation must be known. With only a pickup,
        // autocomplete opens for point 1.
        requireView().findViewById<TextView>(R.id.tv_add_address)
            .setOnClickListener {
                if (addressList.size > 1) {
                    if(addressSelectionDialog.isNotShowing()) {
                        addressSelectionDialog = AddressSelectionDialog(
                            addressList = addressList.subList(1, addressList.size),
                            isEditSupposed = true,
                            userLocation = LatLng(
                                markerLocation!!.latitude,
                                markerLocation!!.longitude
                            ),
                            listener = AddressUpdatedListener(fragment = this@MainFragment)
                        )
                        addressSelectionDialog!!.show(requireActivity().supportFragmentManager)
                    }
                } else {
                    openAutocompleteDialog("", 1)
                }
            }

        requireView().findViewById<TextView>(R.id.tv_payment_type)
            .setOnClickListener(object : DebouncingOnClickListener() {
                override fun doClick(view: View) {
                    startActivity(Intent(requireActivity(), PaymentActivity::class.java))
                }
            })

        // Acts on finger release. With no comment, it opens the editor. With a comment, a release
        // in the right-hand zone, twice the end drawable's width, clears it. For example, right
        // 1000 and a 48 px icon give a clear zone from rawX 904. A release anywhere else reopens
        // the editor.
        requireView().findViewById<TextView>(R.id.tv_comment)
            .setOnTouchListener { view: View?, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (order.comment.isEmpty()) {
                        openCommentDialog()
                    } else if (motionEvent.rawX >= requireView().findViewById<TextView>(R.id.tv_comment).right - requireView().findViewById<TextView>(
                            R.id.tv_comment).compoundDrawables[2].bounds.width() * 2
                    ) {
                        order.comment = ""
                        presenter.updateOrder(order)
                    } else {
                        openCommentDialog()
                    }
                }
                true
            }

        // Same zone test as the comment row. A release over the close icon removes the passenger
        // from the order, and any other release opens passenger selection.
        requireView().findViewById<TextView>(R.id.tv_order_for_friend)
            .setOnTouchListener { view: View?, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (order.passenger == null) {
                        openPassengerDialog()
                    } else if (motionEvent.rawX >= requireView().findViewById<TextView>(R.id.tv_order_for_friend).right - requireView().findViewById<TextView>(
                            R.id.tv_order_for_friend).compoundDrawables[2].bounds.width() * 2
                    ) {
                        order.passenger = null
                        presenter.updateOrder(order)
                    } else {
                        openPassengerDialog()
                    }
                }
                true
            }

        // When some car models are excluded, the close zone clears every exclusion and restores
        // the plain label with the arrow icon right away, without waiting for the presenter.
        requireView().findViewById<TextView>(R.id.tv_car_filter)
            .setOnTouchListener { view: View?, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (presenter.isCarFilerSizeEmpty()) {
                        openCarFilterDialog()
                    } else if (motionEvent.rawX >= requireView().findViewById<TextView>(R.id.tv_car_filter).right - requireView().findViewById<TextView>(
                            R.id.tv_car_filter).compoundDrawables[2].bounds.width() * 2
                    ) {
                        presenter.resetCheckedCarModelList()
                        requireView().findViewById<TextView>(R.id.tv_car_filter).text = getString(R.string.filter_by_car_model)
                        requireView().findViewById<TextView>(R.id.tv_car_filter)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(requireContext(), R.drawable.arrow_next),
                                null
                            )

                    } else {
                        openCarFilterDialog()
                    }
                }
                true
            }

        requireView().findViewById<TextView>(R.id.tv_preorder)
            .setOnClickListener {
                timePicker.show()
            }

        requireView().findViewById<TextView>(R.id.tv_wishes)
            .setOnClickListener(onWishesClicked)

        // Starts with the pointer hidden. The pair means (visible, (timed, text)); showPointer
        // explains the values.
        showPointer(false to (false to "0"))

        // Posted so the button row is laid out before the bottom-container layout listener is
        // attached.
        requireView().findViewById<LinearLayout>(R.id.button_container)
            .post {
                configBottomContainer()
            }

        // Single-address tariffs show a title above the address block and get extra padding.
        // Missing resources fall back to 0 px.
        if (presenter.tariff?.addressCount == "one_only") {
            requireView().findViewById<TextView>(R.id.tv_content_title).show()
            requireView().findViewById<View>(R.id.addresses_block).setPadding(
                0,
                activity?.resources?.getDimensionPixelSize(R.dimen.space_medium_s)
                    ?: 0,
                0,
                activity?.resources?.getDimensionPixelSize(R.dimen.space_small_m)
                    ?: 0)
        }
    }

    /**
     * Centres the given tariff position by reusing the one scroller with a new target.
     */
    private fun scrollToPosition(position: Int) {
        smoothScroller?.targetPosition = position
        (requireView().findViewById<RecyclerView>(R.id.rv_tariff).layoutManager as LinearLayoutManager).startSmoothScroll(
            smoothScroller
        )
    }

    /**
     * Opens address autocomplete for point index and reports the result back through the listener
     * below. "show_map_selection" evaluates as (size > 1 and index 0) or index > 0. For example,
     * size 1 with index 0 gives false, and size 1 with index 1 gives true. The default user_coords
     * pair is overwritten with markerLocation once the map has reported a point.
     */
    private fun openAutocompleteDialog(label: String, index: Int) {
        if(autocompleteDialog.isNotShowing()) {
            autocompleteDialog = AutocompleteDialog.newInstance(
                bundle =
                bundleOf(
                    "point_num_key" to index,
                    "point_label" to label,
                    "show_current_location" to false,
                    "show_map_selection" to ((this.addressList.size > 1) && index == 0 || index > 0),
                    "user_coords" to arrayListOf(
                        "55.7525246",
                        "37.6230531"
                    )
                ).apply {
                    if (markerLocation != null) {
                        putStringArrayList(
                            "user_coords",
                            arrayListOf(
                                "${markerLocation!!.latitude}",
                                "${markerLocation!!.longitude}"
                            )
                        )
                    }
                }
            )

            autocompleteDialog?.listener =
                object : AutocompleteDialog.OnAddressSelectedListener {
                    override fun onAddressSelected(
                        address: Address,
                        pointNumKey: Int
                    ) {
                        // The map-pick option hands off to MapActivity through the activity's
                        // startActivityForResult. The result therefore goes to the activity, not
                        // to this fragment's onActivityResult.
                        if(address.useType != "SELECT_ON_THE_MAP") {
                            // && binds tighter than ||. The pickup is replaced when the tariff is
                            // "one_only" without price offers, or when point 0 was edited. Any
                            // other choice is appended. With no tariff, the first test is false,
                            // so the !! is never reached.
                            if (presenter.tariff?.addressCount == "one_only" && !presenter.tariff?.allowOfferPrice!! || pointNumKey == 0) {
                                this@MainFragment.addressList[0] = address
                                mapContoller.checkIfAddressContainCurrentCity(address)
                            } else {
                                this@MainFragment.addressList.add(address)
                            }
                            // The true flag asks the presenter to run the cost request for the new
                            // addresses.
                            presenter.updateAddresses(this@MainFragment.addressList, true)
                        } else {
                            activity?.startActivityForResult(
                                Intent(context, MapActivity::class.java).putExtra("point_order_id", presenter.order.id).putExtra(
                                    "point_num_key", pointNumKey),
                                AppConstants.REQUEST_CODE_ACTIVITY_MAP
                            )
                        }
                    }
                }

            autocompleteDialog?.show(childFragmentManager)
        }
    }

    /**
     * Adds a new ConfigBottomContainerListener to the sheet's root layout on each call, which
     * happens from onViewCreated and from every onPolygonDetect. The view found here is the
     * MotionLayout from the layout, which is a ConstraintLayout subclass.
     */
    private fun configBottomContainer() {
        requireView().findViewById<FrameLayout>(R.id.bottom_container).findViewById<View>(
            R.id.layout_parent_full
        ).let { wrapper ->
            (wrapper as ConstraintLayout).viewTreeObserver.addOnGlobalLayoutListener(
                ConfigBottomContainerListener(bottomWrapper = wrapper, mainFragment = this)
            )
        }
    }

    /**
     * Peek height is the sum of the group list, tariff list and button row measured heights, plus
     * the address block height and a medium spacing. For example, 120 + 200 + 64 + 150 + 16 gives
     * 550 px. It is internal so the layout listener classes can call it.
     */
    internal fun configPeekHeight() {
        activity?.run {
            behaviorContent?.peekHeight = requireView().findViewById<RecyclerView>(R.id.rv_tariff_groups).measuredHeight + requireView().findViewById<RecyclerView>(R.id.rv_tariff).measuredHeight + requireView().findViewById<LinearLayout>(R.id.button_container).measuredHeight + requireView().findViewById<View>(R.id.addresses_block).height + resources.getDimensionPixelSize(R.dimen.space_medium_ml)
        }
    }

    /**
     * pair.first shows or hides the pointer's container. With second.first false, the plain
     * pointer icon is shown alone. With it true, the empty pointer shows second.second: "-1" shows
     * a spinner with no text, a number such as "7" shows the text and its unit, and any other text
     * shows without the unit. The unit is made INVISIBLE in that last case, so it still takes up
     * space.
     */
    private fun showPointer(pair: Pair<Boolean, Pair<Boolean, String>>) {
        Timber.d("showPointer, addressList size: ${addressList.size}")

        activity?.run {
            (requireView().findViewById<ImageView>(R.id.pointer_img).parent as View).visibility =
                if (pair.first) View.VISIBLE else View.GONE

            if (pair.first) {
                if (pair.second.first) {
                    requireView().findViewById<ImageView>(R.id.pointer_img)
                        .setImageDrawable(getDrawableCompat(R.drawable.pointer_empty))
                    requireView().findViewById<ProgressBar>(R.id.pointer_progress).visibility =
                        if (pair.second.second == "-1") View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(R.id.pointer_time).visibility =
                        if (pair.second.second == "-1") View.GONE else View.VISIBLE
                    if (pair.second.second == "-1") {
                        requireView().findViewById<TextView>(R.id.pointer_time_unit).hide()
                    } else {
                        requireView().findViewById<TextView>(R.id.pointer_time).text =
                            pair.second.second.toString()
                        if (pair.second.second.toIntOrNull() == null) {
                            requireView().findViewById<TextView>(R.id.pointer_time_unit).visibility =
                                View.INVISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.pointer_time_unit).show()
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.pointer_img)
                        .setImageDrawable(getDrawableCompat(R.drawable.pointer))
                    requireView().findViewById<ProgressBar>(R.id.pointer_progress).hide()
                    requireView().findViewById<TextView>(R.id.pointer_time).hide()
                    requireView().findViewById<TextView>(R.id.pointer_time_unit).hide()
                }
            }
        }

    }

    private fun updatePointerPosition(peekHeight: Int, withAnimation: Boolean) {
        context?.resources?.displayMetrics?.heightPixels
    }

    /**
     * Places the pointer vertically at the marker's screen point by setting a constraint bias. For
     * example, y 700 on a 2000 px screen gives a bias of 0.35.
     */
    override fun onMarkerPositionReceived(point: android.graphics.Point) {
        activity?.run {
            requireView().findViewById<View>(R.id.pointer).let { pointer ->
                (pointer.layoutParams as ConstraintLayout.LayoutParams).apply {
                    verticalBias = point.y / resources.displayMetrics.heightPixels.toFloat()
                    pointer.layoutParams = this
                }
            }
        }
    }

    /**
     * Each of the three rows follows one rule. When the value is set, the row shows the title on
     * top and the value below, with a close icon that the touch handlers treat as the clear zone.
     * When it is empty, the row shows only the title and an arrow.
     */
    private fun handleOrder(order: Order) {
        activity?.let { context ->
            if (order.comment.length > 0) {
                requireView().findViewById<TextView>(R.id.tv_comment).text =
                    UiUtils.fromHtml("<font color='$primaryColor'>" + context.getString(R.string.comment_to_order) + "</font><br><font color='$secondaryColor'>" + order.comment + "</font>")
                requireView().findViewById<TextView>(R.id.tv_comment)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.close_gray), null)
            } else {
                requireView().findViewById<TextView>(R.id.tv_comment).text =
                    context.getString(R.string.comment_to_order)
                requireView().findViewById<TextView>(R.id.tv_comment)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.arrow_next), null)
            }

            if (order.passenger != null) {
                requireView().findViewById<TextView>(R.id.tv_order_for_friend).text =
                    UiUtils.fromHtml("<font color='$primaryColor'>" + context.getString(R.string.order_for_other_client) + " " + "</font><br><font color='$secondaryColor'>" + order.passenger!!.name + " " + order.passenger!!.lastName + "</font>")
                requireView().findViewById<TextView>(R.id.tv_order_for_friend)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.close_gray), null)
            } else {
                requireView().findViewById<TextView>(R.id.tv_order_for_friend).text =
                    context.getString(R.string.order_for_other_client)
                requireView().findViewById<TextView>(R.id.tv_order_for_friend)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.arrow_next), null)
            }

            if (order.orderTime.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_preorder).text =
                    UiUtils.fromHtml("<font color='$primaryColor'>" + context.getString(R.string.order_for_time) + "</font><br><font color='$secondaryColor'>" + order.orderTime + "</font>")
                requireView().findViewById<TextView>(R.id.tv_preorder)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.close_gray), null)
            } else {
                requireView().findViewById<TextView>(R.id.tv_preorder).text =
                    context.getString(R.string.order_for_time_offer)
                requireView().findViewById<TextView>(R.id.tv_preorder)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, context.getDrawableCompat(
                        R.drawable.arrow_next), null)
            }
        }
    }

    /**
     * Centres on the activity's last known location, if any, with reverse lookup, animation and
     * offset.
     */
    override fun onFirstLaunch() {
        val currentLocation = (activity as MainTaxiActivity).currentLocation
        currentLocation?.let { location ->
            mapContoller.showCurrentLocation(location, true, true, true)
        }
    }

    /**
     * Refreshes the profile and prepares the temporary order before init, so the time picker is
     * built from the latest profile and order known at that point.
     */
    override fun onStart() {
        super.onStart()
        presenter.checkProfileUpdates()
        presenter.prepareTempOrder()
        init()
    }

    override fun init() {
        tuneTimePicker()
        // The status check defaults to true when the activity, its intent or the extra is missing.
        presenter.checkOrderAndAddress(activity?.intent?.extras?.getBoolean("arg_checking_order_status_required", true) ?: true)
    }

    /**
     * Every change of tariff, address, car filter or time goes through here. The previous price
     * request is cancelled before a new one is made.
     */
    internal fun startCostRequest () {
        presenter.cancelOrderPriceRequest()
        presenter.getOrderPrice()
    }

    /**
     * Gets the city under the map marker, or null when the point is outside every service area. A
     * city counts as changed when the profile still has city "0" or the presenter reports a
     * different one. A change writes the city and its currency into the profile.
     */
    override fun onPolygonDetect(city: City?) {
        activity?.let { context ->
            val profile = presenter.fetchProfile()

            if (city != null) {
                (context as MainTaxiActivity).setDispatcherPhone(city.phone)
            }

            val isCityChanged = city != null && (profile.cityId == "0" || presenter.isCityChanged(city))

            if (isCityChanged) {
                profile.cityId = city!!.cityId
                profile.balanceCurrency = city.currency

                presenter.updateProfile(profile)
                updatePointerPosition(behaviorContent?.peekHeight ?: 0, withAnimation = false)
            }

            if (city != null) {
                addressIsSupported = true
                // A cached list is reused only when a save time exists, it is still inside the
                // window, the list is not empty and the city has not changed. Otherwise tariffs
                // are fetched again, along with address history when the profile has both a city
                // and a phone.
                val localTariffList = presenter.getLocalTariffList()
                // The saved tariff list stays valid for six hours
                if (
                    preferencesHelper.getText("save_tariff").isNotEmpty() &&
                        (preferencesHelper.getText("save_tariff").toLong() + 21600000L) > Date().time &&
                    localTariffList.isNotEmpty() && !isCityChanged) {
                    presenter.refreshTariffList(presenter.tariffGroup?.groupId)
                } else {
                    presenter.getTariffListRequest()
                    if (profile.cityId.isNotEmpty() && profile.phone.isNotEmpty()) {
                        presenter.getClientHistoryAddress(profile)
                    }
                }
            } else {
                addressIsSupported = false
                isMapObjectsWasRequested = false
                // Outside every service area, four fake tariffs fill the list as placeholders. The
                // address list is replaced by one fake GPS entry whose label explains the area is
                // unsupported, updated without a cost request, and the real tariff list is
                // cleared.
                tariffAdapter?.setItems(List(4) { Tariff("", Tariff.TARIFF_TYPE_FAKE) })
                presenter.updateAddresses(
                    mutableListOf(
                        Address(
                            isEmpty = false, useType = "FAKE",
                            label = getString(R.string.not_supported_by_service)
                        ).apply { isGps = true }
                    ),
                    false
                )
                presenter.clearTariffList()
            }

            // Hides or shows the sheet, the contact option, the big warning and the button row
            // together. The bottom container is then reconfigured for the new layout.
            if (addressIsSupported) {
                requireView().findViewById<RecyclerView>(R.id.rv_tariff).visibility = View.GONE
            }
            (requireView().findViewById<MotionLayout>(R.id.layout_parent_full).parent as View).visibility =
                if (addressIsSupported) View.VISIBLE else View.GONE
            (context as MainTaxiActivity).changeContactUsVisibility(addressIsSupported)
            requireView().findViewById<TextView>(R.id.tv_big_warning).visibility =
                if (addressIsSupported) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.button_container).visibility =
                if (addressIsSupported) View.VISIBLE else View.GONE
            configBottomContainer()
        }
    }

    /**
     * When the user returns from the connectivity panel, a network callback is registered. The
     * first available network presses the error dialog's retry button and unregisters the
     * callback, and a lost network only unregisters it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            AppConstants.REQUEST_CODE_ACTIVITY_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    onProfileAuthorized()
                }
            }
            AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS -> {
                val connectivityManager =
                    activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            dialogError?.listener?.onLeftClick()
                            connectivityManager.unregisterNetworkCallback(this)
                        }

                        override fun onLost(network: Network) {
                            connectivityManager.unregisterNetworkCallback(this)
                        }
                    })
            }
        }
    }

    /**
     * After login, the profile and the tariff list are both fetched again.
     */
    private fun onProfileAuthorized() {
        presenter.refreshProfile()
        presenter.getTariffListRequest()
    }

    /** Dialogs */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        // Only one error dialog at a time. The left button dismisses it and calls the request's
        // onRepeat.
        if (dialogError.isNotShowing()) {
            dialogError = HasNoConnectionDialog(
                getString(R.string.error_connecting_internet),
                getString(R.string.button_repeat),
                getString(R.string.button_to_settings),
                object :
                    HasNoConnectionDialog.DialogActionListener {
                    override fun onLeftClick() {
                        dialogError?.dialog?.dismiss()
                        listener.onRepeat()
                    }

                    override fun onRightClick() {
                        dialogError?.dialog?.dismiss()
                        // On Android Q and later, the inline connectivity panel is opened for a
                        // result, and onActivityResult retries automatically. Older versions open
                        // the data roaming settings with no retry and set the screen state back to
                        // success.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startActivityForResult(
                            Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY),
                            AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS
                        )
                        else {
                            val startAddress =
                                Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                            startActivity(startAddress)
                            showScreenState(ScreenState.Success())
                        }
                    }
                })
            // Not cancelable, so the user has to choose retry or settings.
            dialogError!!.setCancelable(false)
            dialogError!!.show(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Needs both a tariff and a known marker point. Boat tariffs request map objects once per flag
     * cycle and only in a supported area. Shop and every other type request nothing here.
     */
    override fun prepareCarsRequest() {
        if(presenter.tariff != null && markerLocation != null) {
            when {
                presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_BOAT -> {
                    if (!isMapObjectsWasRequested && addressIsSupported) {
                        presenter.getMapObjectsRequest(markerLocation!!)
                        isMapObjectsWasRequested = true
                    }
                }
                presenter.tariff!!.tariffType == Tariff.TARIFF_TYPE_SHOP -> {
                }
            }
        }
    }

    /**
     * Only applies while the route has the pickup alone. A pickup that came from autocomplete
     * keeps its text for one reverse result, which only changes its useType to ROUTE, so the next
     * result replaces it.
     */
    override fun onReverseReceived(address: Address) {
        if (addressIsSupported && addressList.size == 1) {
            if (addressList[0].useType == "AUTOCOMPLETE") {
                addressList[0].useType = "ROUTE"
                return
            }
            // GPS results are shown under the generic GPS label with an empty city, and the hash
            // is recomputed from the changed fields concatenated.
            if (address.isGps) {
                address.label = getString(R.string.address_by_gps)
                address.street = getString(R.string.address_by_gps)
                address.city = ""
                address.hash =
                    HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)
            }
            addressList[0] = address
            presenter.updateAddresses(addressList, true)
        }
        addressIsSupported = true
    }

    override fun onReverseRequest(latLng: LatLng) {
        markerLocation = latLng
        presenter.requestReverse(latLng)
    }

    /**
     * Only a single pickup that did not come from autocomplete is touched. State 2 sets a loading
     * label and state 1 a locating label, both as FAKE entries with no city. newAddress is the
     * stored object itself, changed in place, and the list goes back to the presenter without a
     * cost request.
     */
    override fun onMapChangedState(state: Int) {
        activity?.let { context ->
            if (addressList.size == 1 && addressList[0].useType != "AUTOCOMPLETE") {
                val newAddress = addressList[0]
                when (state) {
                    2 -> {
                        newAddress.label = context.getString(R.string.loading)
                        newAddress.city = ""
                        newAddress.useType = "FAKE"
                    }
                    1 -> {
                        newAddress.label = context.getString(R.string.locating)
                        newAddress.city = ""
                        newAddress.useType = "FAKE"
                    }
                }
                addressList[0] = newAddress
                presenter.updateAddresses(addressList, false)
            }
        }
    }

    /**
     * Marker becomes (visible, timed, minutes). For example, 7 becomes (true, (true, "7")), which
     * shows "7" with its unit.
     */
    override fun onReceiveDurations(minutes: Int) {
        presenter.updateMarker(true to (true to (minutes).toString()))
    }

    /**
     * The presenter gets the new marker state. Afterwards the pointer is INVISIBLE while there is
     * a route, and shown when only the pickup exists and pair.first is false.
     */
    override fun setMarkerState(pair: Pair<Boolean, Pair<Boolean, String>>) {
        Timber.d("setMarkerState ${pair.first} ${pair.second}")
        requireView().findViewById<View>(R.id.pointer).show()
        presenter.updateMarker(pair)
        try {
            if (addressList.size > 1) {
                requireView().findViewById<View>(R.id.pointer).visibility = View.INVISIBLE
            } else {
                if (!pair.first) {
                    requireView().findViewById<View>(R.id.pointer).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateAddressBlock(addressList: List<Address>) {
        // Does nothing for an empty list, so the index 0 reads below always have an element.
        if(addressList.isEmpty()) return

        // Fake entries show their label as it is. Otherwise the house number is added unless the
        // label already contains it. For example, "Main St" with house "5" becomes "Main St, 5".
        // An empty house is always "contained", so the label stays as it is.
        val streetBarText = if (addressList[0].useType == "FAKE") addressList[0].label
            else if (!addressList[0].label.contains(addressList[0].house)) "${addressList[0].label}, ${addressList[0].house}" else addressList[0].label

        // Real addresses get their city on a second, secondary-colored line. Fake and GPS ones get
        // an empty second line, which keeps the row's height the same.
        if (addressList[0].useType != "FAKE" &&
            !addressList[0].isGps) {
            val str = SpannableString(streetBarText + "\n" + addressList[0].city)
            str.setSpan(
                ForegroundColorSpan(primaryColor),
                0,
                streetBarText.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            str.setSpan(
                ForegroundColorSpan(secondaryColor),
                streetBarText.length,
                str.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.tv_search_address).text = str
        } else {
            requireView().findViewById<TextView>(R.id.tv_search_address).text = streetBarText + "\n"
        }

        // The destination row, its icon and the divider appear unless the tariff is "one_only"
        // without price offers.
        presenter.tariff?.also { presenterTariff ->
            requireView().findViewById<TextView>(R.id.tv_add_address).visibility =
                if (presenterTariff.addressCount != "one_only" || presenterTariff.allowOfferPrice) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.ic_last_address).visibility =
                if (presenterTariff.addressCount != "one_only" || presenterTariff.allowOfferPrice) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.vertical_view).visibility =
                if (presenterTariff.addressCount != "one_only" || presenterTariff.allowOfferPrice) View.VISIBLE else View.GONE

            if (presenterTariff.addressCount == "one_only" && !presenterTariff.allowOfferPrice) {
                requireView().findViewById<ImageView>(R.id.ic_add_address).hide()
            } else {
                requireView().findViewById<ImageView>(R.id.ic_add_address).visibility =
                    if (addressList.size > 1) View.VISIBLE else View.GONE
                // One address shows a destination prompt. Two show the destination, then the cost
                // text or the destination city. More show a plural stop count, so four addresses
                // give "3" stops.
                when (addressList.size) {
                    1 -> requireView().findViewById<TextView>(R.id.tv_add_address).text =
                        "${getString(R.string.specify_destination_address)}\n"
                    2 -> {
                        val addressToText =
                            if (!addressList[1].label.contains(addressList[1].house)) "${addressList[1].label}, ${addressList[1].house}" else addressList[1].label
                        val costOrCity =
                            if (costingData.isEmpty()) addressList[1].city else costingData

                        val finalString = SpannableString("$addressToText\n$costOrCity")

                        finalString.setSpan(
                            ForegroundColorSpan(primaryColor),
                            0,
                            addressToText.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        finalString.setSpan(
                            ForegroundColorSpan(secondaryColor),
                            addressToText.length,
                            finalString.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )

                        requireView().findViewById<TextView>(R.id.tv_add_address).text =
                            finalString

                        requireView().findViewById<TextView>(R.id.tv_add_address).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                requireView().findViewById<TextView>(R.id.tv_add_address).viewTreeObserver.removeOnGlobalLayoutListener(this)
                                if(requireView().findViewById<TextView>(R.id.tv_add_address).lineCount > 2) {
                                    val leftChars: Int =
                                        requireView().findViewById<TextView>(R.id.tv_add_address).layout.getLineEnd(
                                            0
                                        )
                                    val firstLine: String =
                                        (requireView().findViewById<TextView>(R.id.tv_add_address).text.subSequence(
                                            0,
                                            leftChars - 1
                                        )).toString()
                                    val firstLineShortened = firstLine.subSequence(0, firstLine.length - "... ".length).toString() + "..."

                                    val finalString = SpannableString("$firstLineShortened\n$costOrCity")

                                    finalString.setSpan(
                                        ForegroundColorSpan(primaryColor),
                                        0,
                                        firstLineShortened.length,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                    )
                                    finalString.setSpan(
                                        ForegroundColorSpan(secondaryColor),
                                        firstLineShortened.length,
                                        finalString.length,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                    )

                                    requireView().findViewById<TextView>(R.id.tv_add_address).text =
                                        finalString
                                }
                            }
                        })
                    }
                    else -> {
                        val mainString =
                            resources.getQuantityString(R.plurals.stops, addressList.size - 1)
                        if (costingData.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv_add_address).text =
                                "${addressList.size - 1} $mainString\n"
                        } else {
                            val firstPart = "${addressList.size - 1} $mainString"
                            val finalString = SpannableString("$firstPart\n$costingData")

                            finalString.setSpan(
                                ForegroundColorSpan(primaryColor),
                                0,
                                firstPart.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            finalString.setSpan(
                                ForegroundColorSpan(secondaryColor),
                                firstPart.length,
                                finalString.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            requireView().findViewById<TextView>(R.id.tv_add_address).text =
                                finalString
                        }
                    }
                }
            }
        }

        // Peek height is recomputed after the address block lays out again.
        requireView().findViewById<View>(R.id.addresses_block).post {
            configPeekHeight()
        }

        // The map offset uses peekHeight as it stands now. For example, a 550 px peek and 16 dp at
        // density 2 give 518 px.
        mapContoller.setOffset((behaviorContent?.peekHeight ?: 0) - MAP_OFFSET_BOTTOM.dp)
    }

    /**
     * Builds "X min, Y km" from the positive parts only, each rounded by RoundUtils. When both are
     * zero the text stays empty, and the destination row falls back to the city. Nothing is
     * redrawn here; the next updateAddressBlock shows the text.
     */
    override fun showOrderSummaryData(summaryTime: Double, summaryDistance: Double) {
        val stringBuilder = StringBuilder()

        if (summaryTime > 0) {
            stringBuilder.append(
                RoundUtils.roundPrice(summaryTime)
                    .toString() + " " + getString(R.string.unit_minute)
            )
        }

        if (summaryDistance > 0) {
            if (summaryTime > 0) stringBuilder.append(", ")
            stringBuilder.append(
                RoundUtils.roundPrice(summaryDistance)
                    .toString() + " " + getString(R.string.unit_kilometer)
            )
        }

        costingData = stringBuilder.toString()
    }

    override fun restartMap(mapId: Int) {
        if(mapId == 3) updatePointerPosition(behaviorContent?.peekHeight ?: 0, false)
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        // Rebuilds the map of the requested type with the same offset and settings, then recentres
        // it through onFirstLaunch.
        mapContoller = MapFactory.getFragmentMap(
            mapType = mapId,
            callback = this,
            offset = (screenHeight * 0.35).toInt(),
            activeState = false,
            allowOutsideZone = false
        )
        activity?.supportFragmentManager?.beginTransaction()?.replace(
            R.id.map_wrapper,
            mapContoller as androidx.fragment.app.Fragment,
            "map_factory_key"
        )?.commit()
        onFirstLaunch()
    }

    /**
     * Values 0 and 2 slide the panels down at once, and 1 slides them back after a delay. Any
     * other value is ignored.
     */
    override fun onMotionAction(action: Int) {
        when(action) {
            0 -> hideContent()
            1 -> showContent()
            2 -> hideContent()
        }
    }

    /**
     * Cancels a pending slide-in, then moves both panels down by their own heights over 300 ms so
     * they leave the screen.
     */
    private fun hideContent() {
        handlerBottomList.removeCallbacks(runnableBottomTranslation)
        requireView().findViewById<FrameLayout>(R.id.bottom_container).animate()
            ?.translationY(
                requireView().findViewById<FrameLayout>(R.id.bottom_container).height.toFloat()
            )?.setDuration(300)
        requireView().findViewById<LinearLayout>(R.id.button_container).animate()
            ?.translationY(
                requireView().findViewById<LinearLayout>(R.id.button_container).height.toFloat()
            )?.setDuration(300)
    }

    /**
     * Waits one second before restoring the panels, giving map motion time to settle.
     */
    private fun showContent() {
        handlerBottomList.postDelayed(runnableBottomTranslation, 1000)
    }

    /**
     * Starting removes any earlier loop, then posts a runnable that requests order info and
     * reposts itself every 5000 ms. The runnable reads handlerOrderInfo when it runs, and that
     * field is set before the first post. Stopping removes the runnable and, when tracking is
     * needed, resets the car-model filter and starts tracking. Stopping when no loop ever existed
     * does nothing.
     */
    override fun initCheckingOrderInfo(isChecking: Boolean, trackRequired: Boolean) {
        if(isChecking) {
            if(runnableOrderInfo != null) {
                handlerOrderInfo?.removeCallbacks(runnableOrderInfo!!)
            }
            runnableOrderInfo = runnable {
                presenter.requestOrderInfo()
                handlerOrderInfo?.postDelayed(
                    this,
                    5000
                )
            }
            handlerOrderInfo = Handler(Looper.getMainLooper())

            handlerOrderInfo?.post(runnableOrderInfo!!)

        } else if(handlerOrderInfo != null) {
            if(runnableOrderInfo != null && handlerOrderInfo != null) handlerOrderInfo?.removeCallbacks(
                runnableOrderInfo!!
            )
            if(!trackRequired) return
            presenter.resetAllCheckedCarModelList()
            presenter.startTracking()
        } else if(runnableOrderInfo != null) {
            if(runnableOrderInfo != null && handlerOrderInfo != null) handlerOrderInfo?.removeCallbacks(
                runnableOrderInfo!!
            )
            if(!trackRequired) return
            presenter.resetAllCheckedCarModelList()
            presenter.startTracking()
        }
    }

    /**
     * Stops the loading state before showing the warning dialog.
     */
    override fun showOrderCreationWarning() {
        showScreenState(ScreenState.Success())
        activity?.let { context ->
            WarningDialog().show(context.supportFragmentManager)
        }
    }

    override fun startTracking(
        orderId: String,
        orderNumber: String,
        orderType: String,
        orderStatus: String,
        offeredPrice: String?
    ) {
        Timber.d("started order: ${order.status}")
        // The price offer is passed only when one exists. Order id, number and type travel as
        // extras, with NEW_TASK and a slide-up transition.
        val intent = Intent(
            context,
            TrackingActivity::class.java
        ).apply {
            if (offeredPrice != null) {
                putExtra(
                    "offered_price",
                    offeredPrice
                )
            }
            putExtra(
                "arg_allow_back_action",
                orderType != "TAXI_OFFERED"
            ).putExtra("arg_allow_back_action", true)
                .putExtra("arg_is_back_to_main", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", orderId)
                .putExtra("number", orderNumber)
                .putExtra("type", orderType)

        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Null profiles are ignored. Without a city, the map asks for the tenant city and the camera
     * moves to the current marker position. The payment row shows the label and icon for the
     * profile's payment type.
     */
    override fun showProfile(profile: Profile?) {
        activity?.let { context ->
            if(profile != null) {
                this.profile = profile
                mapContoller.setProfile(profile)
                if(profile.cityId.isEmpty()) {
                    mapContoller.onUpdateTenantCity()
                }
                if(profile.cityId.isEmpty()) {
                    mapContoller.moveCameraToPoint(mapContoller.getMarkerCoords(), true, true, false)
                }
                requireView().findViewById<TextView>(R.id.tv_payment_type).text =
                    BusinessUtils.getPaymentLabel(context, profile.paymentType, false)
                requireView().findViewById<TextView>(R.id.tv_payment_type)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        BusinessUtils.getPaymentIcon(context, profile.paymentType),
                        null,
                        null)
            }
        }
    }

    /**
     * Keeps the order for the click handlers, passes it to the map and redraws the comment,
     * passenger and time rows.
     */
    override fun showOrder(order: Order) {
        this.order = order
        mapContoller.setOrder(order)
        handleOrder(order)
    }

    /**
     * The wishes row and its divider appear only when the tariff allows options. With options
     * chosen, the row shows their names and a close icon, and this needs presenter.tariff to be
     * non-null.
     */
    override fun showTariffOptionsAllowed(allowed: Boolean, hasSelectedOptions: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_wishes).visibility = if(allowed) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.dv_wishes).visibility = if(allowed) View.VISIBLE else View.GONE

        if(allowed) {
            if(hasSelectedOptions) {
                requireView().findViewById<TextView>(R.id.tv_wishes)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(requireContext(), R.drawable.close_gray),
                        null
                    )
                requireView().findViewById<TextView>(R.id.tv_wishes).text = UiUtils.fromHtml("<font color='${primaryColor}'>${getString(R.string.wishes)}</font><br><font color='${secondaryColor}'>${presenter.getTariffOptionNames(presenter.tariff!!.tariffId)}</font>")

                requireView().findViewById<TextView>(R.id.tv_wishes).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        requireView().findViewById<TextView>(R.id.tv_wishes).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if(requireView().findViewById<TextView>(R.id.tv_wishes).lineCount > 2) {
                            val leftChars: Int =
                                requireView().findViewById<TextView>(R.id.tv_wishes).layout.getLineEnd(
                                    1
                                )
                            val secondLine: String =
                                (requireView().findViewById<TextView>(R.id.tv_wishes).text.subSequence(
                                    getString(R.string.wishes).length,
                                    leftChars - 1
                                )).toString()
                            val secondLineShortened = secondLine.subSequence(0, secondLine.length - "... ".length).toString() + "..."

                            requireView().findViewById<TextView>(R.id.tv_wishes).text = UiUtils.fromHtml("<font color='${primaryColor}'>${getString(R.string.wishes)}</font><br><font color='${secondaryColor}'>${secondLineShortened}</font>")
                        }
                    }
                })

            } else {
                requireView().findViewById<TextView>(R.id.tv_wishes)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(requireContext(), R.drawable.arrow_next),
                        null
                    )
                requireView().findViewById<TextView>(R.id.tv_wishes).text = getString(R.string.wishes_offer)
            }
        }
    }

    override fun showTariff(tariff: Tariff?, performRequests: Boolean) {
        if (tariff != null) {
            // Sets the action button text for each tariff type, with the checkout label for any
            // type not listed.
            when(tariff.tariffType) {
                Tariff.TARIFF_TYPE_BOAT -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.action_continue)
                }
                Tariff.TARIFF_TYPE_LINK -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.navigation_drawer_open)

                }
                Tariff.TARIFF_TYPE_SHOP -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.select_products)
                }
                Tariff.TARIFF_TYPE_PRICE_OFFERING -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.price_offer)
                }
                Tariff.TARIFF_TYPE_QUANTITATIVE -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.button_select)
                }
                else -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).text = activity?.getString(R.string.button_checkout)
                }
            }

            showCarFilterList(presenter.isCarFilerSizeEmpty())
            val disableBottomPanelTariffs = arrayListOf<String>(Tariff.TARIFF_TYPE_SHOP, Tariff.TARIFF_TYPE_LINK, Tariff.TARIFF_TYPE_BOAT)
            // Shop, link and boat tariffs lock the sheet against swiping. The other buttons block
            // is hidden for every tariff type.
            behaviorContent?.setSwipeEnabled(!disableBottomPanelTariffs.contains(tariff.tariffType))
            if (tariff.tariffType == Tariff.TARIFF_TYPE_SHOP || tariff.tariffType == Tariff.TARIFF_TYPE_LINK) {
                requireView().findViewById<View>(R.id.other_divider).hide()
                requireView().findViewById<LinearLayout>(R.id.other_buttons).hide()
            } else {
                requireView().findViewById<LinearLayout>(R.id.other_buttons).visibility = View.GONE
            }
        }

        // Requests run only when the pickup has a latitude. Map objects are cleared unless a boat
        // tariff is in a supported area. Cars and price are then requested again.
        if(performRequests) {
            if (addressList.isNotEmpty() && !addressList[0].lat.isNullOrEmpty()) {
                if (tariff?.tariffType != Tariff.TARIFF_TYPE_BOAT || !addressIsSupported) {
                    isMapObjectsWasRequested = false
                    mapContoller.showMapObjects(listOf())
                }
                prepareCarsRequest()
                startCostRequest()
            } else {
                Timber.e("Address list is empty")
            }
        }
    }

    override fun showTariffList(tariffList: List<Tariff>, isLongNames: Boolean) {
        // The currency comes from the profile, or is empty. indexOf uses equals, so the selected
        // tariff is shown again, without requests, when an equal one appears in the new list.
        tariffAdapter?.currency = presenter.profile?.balanceCurrency ?: ""
        tariffAdapter?.setItems(tariffList)
        requireView().findViewById<RecyclerView>(R.id.rv_tariff).visibility = if (tariffList.isEmpty()) View.GONE else View.VISIBLE
        if(tariffList.indexOf(presenter.tariff) != -1) showTariff(tariffList[tariffList.indexOf(
            presenter.tariff
        )], false)
    }

    /**
     * An empty group list only hides the row, and the adapter keeps its old items.
     */
    override fun showTariffGroupList(tariffGroupList: List<Pair<Boolean, TariffGroup>>) {
        requireView().findViewById<RecyclerView>(R.id.rv_tariff_groups).visibility =
            if(tariffGroupList.isNotEmpty()) View.VISIBLE else View.GONE
        if(tariffGroupList.isNotEmpty()) tariffGroupAdapter.setItems(tariffGroupList)
    }

    override fun showAddressList(addressList: List<Address>, needShowPrices: Boolean) {
        if(addressList.size >= 0) {
            // A copy is kept, so later edits here do not change the presenter's list. The pointer
            // is hidden once there is a route.
            this.addressList = addressList.toMutableList()
            requireView().findViewById<View>(R.id.pointer).visibility =
                if (addressList.size > 1) View.GONE else View.VISIBLE
            val mapContoller = this.mapContoller
            if (addressList.isNotEmpty()) {
                mapContoller.setAddressList(addressList)
                // Points are drawn again only for real addresses, not for the fake placeholder.
                if (addressList[0].useType != "FAKE") {
                    mapContoller.onUpdatePoints(withRipple = false)
                }
            } else Timber.e("Cant set addresses to a map!")
            // With only a pickup, the marker switches to its timed spinner state while durations
            // load.
            if (addressList.size == 1) {
                presenter.updateMarker(true to (false to "-1"))
            }

            // Map objects are cleared unless this is the boat app in a supported area. Then price,
            // costing and car requests run in that order.
            if (needShowPrices) {
                if (!AppParams.isTakeBoat || !addressIsSupported) {
                    isMapObjectsWasRequested = false
                    mapContoller.showMapObjects(listOf())
                }
                startCostRequest()
                presenter.costingRequest()
                prepareCarsRequest()
            }
            updateAddressBlock(addressList)
        } else {
            FirebaseCrashlytics.getInstance().recordException(IndexOutOfBoundsException("Address list is empty"))
            Toast.makeText(requireContext(), getString(R.string.error_address_loading), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The comment dialog also gets the full point list. Its result updates the comment and then
     * the points, without a cost request.
     */
    private fun openCommentDialog () {
        if(commentDialog.isNotShowing()) {
            commentDialog = OrderCommentDialog(
                addressList = addressList,
                listener = object : OrderCommentDialog.OnCommentUpdatedListener {
                    override fun onOrderClarificationDone(comment: String, pointList: List<Address>) {
                        if (comment != null) {
                            presenter.updateOrderComment(comment)
                        }
                        presenter.updateAddresses(pointList, isShouldCostRequest = false)
                    }
                })
            commentDialog!!.show(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Opens passenger selection pre-filled with the order's current passenger, if any. The choice
     * is passed to the presenter.
     */
    private fun openPassengerDialog() {
        activity?.let {
            if(passengerDialog.isNotShowing()) {
                passengerDialog =
                    SelectPassengerDialog(
                        passenger = order.passenger,
                        listener = object : SelectPassengerDialog.OnPassengerSelectedListener {
                            override fun onSelected(passenger: Passenger) {
                                presenter.updateOrderPassenger(passenger)
                            }
                        })
                passengerDialog!!.show(it.supportFragmentManager)
            }
        }
    }

    /**
     * Needs both profile and presenter.tariff to be non-null. After an update, the label is
     * redrawn, cars are reloaded when the pickup has coordinates, and the price is requested
     * again.
     */
    private fun openCarFilterDialog() {
        activity?.let {
            if(carFilterDialog.isNotShowing()) {
                carFilterDialog =
                    CarFilterDialog(
                        profile!!, presenter.tariff!!.tariffId,
                        object : CarFilterDialog.OnCarFilterUpdatedListener {
                            override fun onCarFilterUpdated(carList: List<CarModel>, checkedCount: Int) {
                                showCarFilterList(checkedCount == 0)

                                if (!addressList[0].lat.isNullOrEmpty()) {
                                    mapContoller.showMapObjects(listOf())
                                    prepareCarsRequest()
                                }

                                startCostRequest()
                            }
                        })
                carFilterDialog!!.show(it.supportFragmentManager)
            }
        }
    }

    /**
     * true means no models are excluded, so the plain label and arrow are shown. false shows
     * "except" followed by the excluded names, with a close icon. The names are cut to the second
     * line after layout, in the same way as the wishes row.
     */
    @SuppressLint("SetTextI18n")
    private fun showCarFilterList(checkedCarEmpty: Boolean) {
        if (!checkedCarEmpty) {
            requireView().findViewById<TextView>(R.id.tv_car_filter)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.close_gray),
                    null
                )

            requireView().findViewById<TextView>(R.id.tv_car_filter).text =
                UiUtils.fromHtml("<font color='$primaryColor'>" + getString(R.string.filter_by_car_model) + "</font><br><font color='$secondaryColor'>" + getString(
                    R.string.except
                ) + " " + presenter.getCheckedCarModelNames().toString() + "</font>"
                )

            requireView().findViewById<TextView>(R.id.tv_car_filter).viewTreeObserver.addOnGlobalLayoutListener(
                object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        requireView().findViewById<TextView>(R.id.tv_car_filter).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        if (requireView().findViewById<TextView>(R.id.tv_car_filter).lineCount > 2) {
                            val leftChars: Int =
                                requireView().findViewById<TextView>(R.id.tv_car_filter).layout.getLineEnd(
                                    1
                                )
                            val secondLine: String =
                                requireView().findViewById<TextView>(R.id.tv_car_filter).text.subSequence(
                                    getString(R.string.filter_by_car_model).length,
                                    leftChars - 1
                                ).toString()
                            val secondLineShortened =
                                secondLine.subSequence(
                                    0,
                                    secondLine.length - "... ".length
                                )
                                    .toString() + "..."

                            requireView().findViewById<TextView>(R.id.tv_car_filter).text =
                                UiUtils.fromHtml("<font color='$primaryColor'>" + getString(
                                    R.string.filter_by_car_model
                                ) + "</font><br><font color='$secondaryColor'>" + secondLineShortened + "</font>"
                                )
                        }
                    }
                })

        } else {
            requireView().findViewById<TextView>(R.id.tv_car_filter)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(requireContext(), R.drawable.arrow_next),
                    null
                )

            requireView().findViewById<TextView>(R.id.tv_car_filter).text =
                getString(R.string.filter_by_car_model)
        }
    }

    override fun showMarker(marker: Pair<Boolean, Pair<Boolean, String>>) {
        showPointer(marker)
    }

    /**
     * Only the LatLng half of the route is drawn. The draw runs on the UI thread and is dropped
     * when no activity is attached.
     */
    override fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>) {
        activity?.runOnUiThread {
            mapContoller.showRoute(route.second)
        }
    }

    /**
     * Drawn on the UI thread, and dropped when the fragment is detached.
     */
    override fun showCarList(carList: List<OnMapAttachable>) {
        activity?.runOnUiThread {
            mapContoller.showMapObjects(carList)
        }
    }

    /**
     * Opens the pier dialog for the dock id passed in as an argument. A pier dialog that is still
     * showing blocks a new one.
     */
    override fun onDockClicked(dockId: String) {
        if(pierInfoDialog.isNotShowing()) {
            pierInfoDialog = PierInfoDialog()
            val bundle = Bundle()
            bundle.putString("pier_id", dockId)
            pierInfoDialog!!.arguments = bundle
            pierInfoDialog!!.show(requireActivity().supportFragmentManager)
        }
    }

    override fun onBoatClicked(boatId: String) {
        startActivity(Intent(requireActivity(), BoatsOrderActivity::class.java).putExtra("boat_id", boatId))
    }

    /**
     * The picker starts at the order's parsed time, which needs profile. If the order has no time
     * or the parse returns null, it starts ten minutes from now. The latest allowed date is one
     * month ahead.
     */
    private fun tuneTimePicker() {
        var serverDate = if (order.orderTime.isNotEmpty()) {
            DateUtils.getFakeTimeFromString(
                order.orderTime,
                profile!!
            )
        } else {
            null
        }
        if (order.orderTime.isEmpty() || serverDate == null) {
            val instance = Calendar.getInstance()
            instance.time = Date()
            instance.add(Calendar.MINUTE, 10)
            serverDate = instance.time
        }
        val instance = Calendar.getInstance()
        instance.time = Date()
        instance.add(Calendar.MONTH, 1)
        val currentDate = instance.time
        profile?.let {
            timePicker =
                SlideDateTimePicker.Builder(requireActivity().supportFragmentManager)
                    .setListener(DateTimeListener(
                        profile = it,
                        listener = object : DateTimeListener.OnAction {
                            override fun setTime(time: String) {
                                presenter.prepareOrderTime(time)
                                startCostRequest()
                            }
                        }
                    ))
                    .setInitialDate(serverDate!!)
                    .setIs24HourTime(true)
                    .setNotShowNow(false)
                    .setMaxDate(currentDate)
                    .setIndicatorColor(
                        Color.parseColor(
                            "#" + Integer.toHexString(
                                requireActivity().getColorFromAttr(
                                    R.attr.accent_bg
                                )
                            ).substring(2)
                        )
                    )
                    .setLineColor(
                        Color.parseColor(
                            "#" + Integer.toHexString(
                                requireActivity().getColorFromAttr(
                                    R.attr.accent_bg
                                )
                            ).substring(2)
                        )
                    )
                    .build(requireActivity())
        }
    }

    /**
     * Loading hides the button text, shows the spinner, disables the action button and closes the
     * keyboard. A warning shows its message in a snackbar. Any other state just restores the
     * button.
     */
    override fun showScreenState(screenState: ScreenState) {
        val isLoading = screenState is ScreenState.Loading
        requireView().findViewById<AppCompatTextView>(R.id.tv_checkout).visibility =
            if (isLoading) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.loading_dialog).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        requireView().findViewById<CardView>(R.id.action_button).isEnabled = !isLoading
        if (isLoading) {
            UiUtils.hideKeyboard(requireActivity(), null)
        } else if (screenState is ScreenState.Warning) {
            UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
        }
    }

    override fun showCarsDuration(durationList: List<Int>) {
        activity?.runOnUiThread {
            mapContoller.showCarsDuration(durationList)
        }
    }

    /**
     * Property initializers run in the constructor, so this listener exists before onViewCreated
     * attaches it. Opening it needs presenter.tariff to be non-null.
     */
    private val onWishesClicked = View.OnClickListener {
        if(wishesDialog.isNotShowing()) {
            wishesDialog =
                OrderWishesDialog(
                    profile = presenter.fetchProfile(),
                    tariffId = presenter.tariff!!.tariffId,
                    listener = WishesUpdatedListener(
                        fragment = this@MainFragment
                    )
                )
            wishesDialog!!.show(requireActivity().supportFragmentManager)
        }
    }

    /**
     * Moxy creates the presenter on first access, using Koin's get as the factory.
     */
    val presenter: MainPresenter by moxyPresenter { get() }
}
