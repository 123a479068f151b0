/*
 * Shows live tracking for one order. It reads the order from the launch extras and picks a detail
 * fragment by order type. That fragment is hosted in a bottom sheet that can sit over an optional
 * map, under a row of contact, cancel and chat buttons. The presenter's screen states and status
 * changes drive updateButtonState and configBehavior, and both read permissions from the fragment
 * through TrackingInterface, so the fragment must exist before they run. Fused location fixes go
 * into a LiveData that centers the map once. Location updates run only between onResume and
 * onPause.
 */
package com.veltalix.demorestaurant.ui.tracking

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.chat.ChatDialog
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.tracking.boat.TrackingBoatFragment
import com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking.FakeTrackingTaxiFragment
import com.veltalix.demorestaurant.ui.tracking.shop.TrackingShopFragment
import com.veltalix.demorestaurant.ui.tracking.taxi.TrackingTaxiFragment
import com.veltalix.demorestaurant.ui.tracking.trip.TrackingTripFragment
import com.veltalix.demorestaurant.ui.view.behavior.LockableBottomSheetBehavior
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.sensor.LocationUtils.isLocationEmpty
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener
import com.veltalix.demorestaurant.util.ui.KotlinConstraintSet
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import kotlin.math.abs
import kotlin.math.roundToInt
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

/**
 * The layout given to the base constructor must contain every id looked up below, including
 * toolbar, bottom_container, tracking_host_fragment, the bottom_controls stub, btn_location,
 * mav_view, framelayout and fullscreen_dialog.
 */
class TrackingActivity : MvpLocalizedCompatActivity(R.layout.activity_tracking), MapFactory.MapFragmentCallback, TrackingView {

    /**
     * Assigned together with fusedLocationClient in startLocationListener. Every later use sits
     * behind fusedLocationClient?., and Kotlin skips the arguments of a safe call on null, so an
     * unassigned callback is never read.
     */
    private lateinit var locationCallback: LocationCallback

    /**
     * Last status passed to setStatus. It is null at first, so the first status always
     * reconfigures the screen.
     */
    private var statusId: String? = null
    /**
     * Most recently created chat dialog. It is used to avoid opening a second one and to dismiss
     * it when chat stops being allowed.
     */
    private var chatDialog: ChatDialog? = null

    companion object {
        /**
         * Created once in the companion and shared by every instance: an update about every 7 s,
         * never faster than every 3 s, at balanced power accuracy.
         */
        val locationRequest = LocationRequest.create().apply {
            interval = 7000L
            fastestInterval = 3000L
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    /**
     * Chosen in onCreate from orderType. Each candidate must implement TrackingInterface, because
     * the withShow helpers hard-cast it.
     */
    private lateinit var fragment: Fragment
    /**
     * When true, leaving this screen also opens the main screen.
     */
    private var isBackToMain = false
    /**
     * One-shot request from the extras to open chat. It is cleared before the click fires, so the
     * chat opens only once.
     */
    private var isNeedsToOpenChat = false

    /**
     * Becomes true after the first state that is not Loading, Warning or Error. From then on
     * showScreenState ignores every call.
     */
    private var isScreenPrepared = false

    /**
     * These strings come from the extras in onCreate. For the first three, a missing key gives the
     * text "null", because toString is called on a nullable value.
     */
    private lateinit var orderId: String
    private lateinit var orderType: String
    private lateinit var orderNumber: String
    private lateinit var title: String
    private lateinit var offeredPrice: String

    /**
     * Controls both the up arrow and whether back or up closes the screen.
     */
    private var allowBackAction = true
    /**
     * Null until showMap runs, so every caller uses it null-safely.
     */
    var mapContoller: MapContoller? = null
    /**
     * Latest device position. It is posted from location callbacks and observed in onCreate.
     */
    private val currentLocation = MutableLiveData<LatLng>()
    /**
     * View inflated from the bottom_controls stub. It is hidden until updateButtonState decides
     * what to show.
     */
    var bottomControls: View? = null

    val presenter: TrackingPresenter by moxyPresenter {
        get<TrackingPresenter>()
    }

    /**
     * Hard-cast in onCreate, so bottom_container must declare a LockableBottomSheetBehavior or the
     * cast throws.
     */
    var behaviorContent: LockableBottomSheetBehavior<FrameLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras none of the lateinit order fields could be set, so the screen finishes
        // straight away. The return keeps the rest of onCreate from reading them.
        if (intent.extras == null) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        intent.extras?.let {
            orderId = it.getString("id").toString()
            orderType = it.getString("type").toString()
            orderNumber = it.getString("number").toString()
            // Title and offered price fall back to "" and "0". The back flag defaults to allowed,
            // and both other flags default to false.
            title = it.getString("title", "")
            offeredPrice = it.getString("offered_price", "0")
            allowBackAction = it.getBoolean("arg_allow_back_action", true)
            isBackToMain = it.getBoolean("arg_is_back_to_main", false)
            isNeedsToOpenChat = it.getBoolean("open_chat", false)
        }

        // Only the first non-null fix moves the camera. isLocationSet becomes true even when
        // mapContoller is still null, so later fixes never re-center.
        currentLocation.observe(this) {
            it?.let {
                if (!isLocationSet) {
                    mapContoller?.showCurrentLocation(it, false, true, true)
                }
                isLocationSet = true
            }
        }

        // Must run after the extras are read, because it branches on orderType and title.
        configToolbar()

        startLocationListener()

        presenter.init()

        // Swiping stays off until configBehavior finds a map to show. A 0.01 half-expanded ratio
        // makes that intermediate state almost zero height.
        behaviorContent = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottom_container)) as LockableBottomSheetBehavior<FrameLayout>
        behaviorContent?.setSwipeEnabled(false)
        behaviorContent?.setHalfExpandedRatio(0.01f)

        // Any type not listed here, including a missing one, falls back to the taxi tracking
        // fragment.
        fragment = when (orderType) {
            "BOAT" -> TrackingBoatFragment()
            "TRIP" -> TrackingTripFragment()
            "TAXI_OFFERED" -> FakeTrackingTaxiFragment()
            "SHOP" -> TrackingShopFragment()
            else -> TrackingTaxiFragment()
        }

        // Only id, type, number and offered price reach the fragment. The title and the back and
        // chat flags stay in the activity.
        val args = Bundle()
        args.putString("id", orderId)
        args.putString("type", orderType)
        args.putString("number", orderNumber)
        args.putString("offered_price", offeredPrice)
        fragment.arguments = args

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.tracking_host_fragment, fragment)
            .commit()

        // Boat orders get their own controls layout.
        val layoutId = if (orderType == "BOAT") {
            R.layout.view_tracking_bottom_control_boat
        } else {
            R.layout.view_tracking_bottom_control
        }

        // layoutResource has to be set before inflate. This second lookup still finds the stub
        // because it has not been inflated yet, and inflating replaces it, so this can happen only
        // once.
        findViewById<ViewStub>(R.id.bottom_controls).apply {
            layoutResource = layoutId
        }

        bottomControls = findViewById<ViewStub>(R.id.bottom_controls).inflate()
        bottomControls?.hide()

        // The location button asks for permission if needed. If a fix is already known, it also
        // animates the map to it.
        findViewById<FloatingActionButton>(R.id.btn_location).setOnClickListener(object: DebouncingOnClickListener() {
            override fun doClick(v: View) {
                checkLocationPermissions()
                currentLocation.value?.let {
                    mapContoller?.showCurrentLocation(it, true, true, true)
                }
            }
        })

        (findViewById<FrameLayout>(R.id.tracking_host_fragment).layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Clears any bottom margin on the fragment host. configBehavior later sets the top
            // margin.
            val bottomMargin = 0
            setMargins(0, 0, 0, bottomMargin)
            findViewById<FrameLayout>(R.id.tracking_host_fragment).layoutParams = this
        }

        // Runs after configToolbar, so it overrides the transparent background set there.
        // Collapsing the sheet with a map makes the toolbar transparent again.
        findViewById<View>(R.id.toolbar).background.alpha = 255
        // The presenter decides from the order type whether a map is needed.
        presenter.checkMapIsNeeded(orderType)
    }

    /**
     * The up arrow follows allowBackAction. The toolbar turns transparent for every type except
     * SHOP, and for SHOP too when showing the courier on the map is enabled.
     */
    private fun configToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(allowBackAction)
        if (orderType != "SHOP" || preferencesHelper.isPrefEnabled("PREF_SHOW_COURIER_ON_THE_MAP")) {
            findViewById<View>(R.id.toolbar).background.alpha = 0
        }

        // Trip orders take the title from the extras when it is non-empty. The content is
        // constrained below the app bar so it does not sit under the toolbar.
        if (orderType == "TRIP") {
            if (title.isNotEmpty()) supportActionBar?.title = title

            KotlinConstraintSet {
                clones(findViewById<ConstraintLayout>(R.id.root))
                topToBottomOf(R.id.content, R.id.app_bar_layout)
                appliesTo(findViewById<ConstraintLayout>(R.id.root))
            }
        } else if (orderType == "SHOP"){
            // For number "42" the title is the order string followed by " №42". A missing or empty
            // number leaves the order string and a trailing space.
            supportActionBar?.title = "${getString(R.string.order)} ${if (intent.extras?.getString("number").isNullOrEmpty()) "" else "№${intent.extras?.getString("number")}"}"
            KotlinConstraintSet {
                clones(findViewById<ConstraintLayout>(R.id.root))
                topToBottomOf(R.id.content, R.id.app_bar_layout)
                appliesTo(findViewById<ConstraintLayout>(R.id.root))
            }
        }
    }

    /**
     * Asks the fragment which actions are allowed and hides the whole bar when contact, cancel and
     * chat are all disallowed. Otherwise it shows each button and routes its click back to the
     * fragment. It runs on the first content state and on each status change, so the listeners are
     * set again each time.
     */
    fun updateButtonState() {
        val visibility = withShowContactUs() || withShowCancel() || withShowChat()
        bottomControls?.visibility = if (visibility) View.VISIBLE else View.GONE
        if (!visibility) return

        bottomControls?.let {
            val fragment = fragment as? TrackingInterface ?: return

            // The background comes from the theme attribute content_bg.
            it.setBackgroundColor(getColorFromAttr(R.attr.content_bg))
            it.findViewById<TextView>(R.id.btn_contact_us).visibility = if (withShowContactUs()) View.VISIBLE else View.GONE
            it.findViewById<TextView>(R.id.btn_contact_us).setOnClickListener { fragment.onContactUsSelected() }

            it.findViewById<TextView>(R.id.btn_cancel_order).visibility = if (withShowCancel()) View.VISIBLE else View.GONE
            it.findViewById<TextView>(R.id.btn_cancel_order).setOnClickListener { fragment.onCancelSelected() }

            // Request taxi is shown only for boat orders, and its click listener is cleared.
            it.findViewById<View>(R.id.btn_request_taxi).visibility = if (orderType == "BOAT") View.VISIBLE else View.GONE
            it.findViewById<View>(R.id.btn_request_taxi).setOnClickListener(null)

            it.findViewById<TextView>(R.id.btn_chat).visibility = if (withShowChat()) View.VISIBLE else View.GONE
            // If chat was open and the fragment no longer allows it, for example after a status
            // change, the dialog is closed.
            if (chatDialog != null) {
                if (chatDialog!!.isAdded && !withShowChat()) {
                    chatDialog!!.dismiss()
                }
            }
            it.findViewById<TextView>(R.id.btn_chat).setOnClickListener {
                // A new ChatDialog is created only when none is showing, so repeated taps do not
                // stack dialogs.
                if (chatDialog.isNotShowing()) {
                    ChatDialog(orderId).also { dialog -> chatDialog = dialog }.show(supportFragmentManager)
                }
            }
            // A chat requested at launch opens here, once the chat button has its listener.
            if (isNeedsToOpenChat) {
                isNeedsToOpenChat = false
                it.findViewById<TextView>(R.id.btn_chat).performClick()
            }
        }
    }

    /**
     * Only open_chat is read from the new intent, and the order fields stay as they were. The flag
     * is cleared at once, so unlike the one from onCreate it is not kept for a later
     * updateButtonState.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isNeedsToOpenChat = intent?.extras?.getBoolean("open_chat") ?: false
        if (isNeedsToOpenChat) {
            isNeedsToOpenChat = false
            bottomControls?.findViewById<TextView>(R.id.btn_chat)?.performClick()
        }
    }

    /**
     * These four helpers hard-cast the fragment. They throw if it is not yet assigned or does not
     * implement TrackingInterface.
     */
    private fun withShowContactUs(): Boolean = (fragment as TrackingInterface).isAllowContactUs()
    private fun withShowCancel(): Boolean = (fragment as TrackingInterface).isAllowCancel()
    private fun withShowMap(): Boolean = (fragment as TrackingInterface).isShowMap()
    private fun withShowChat(): Boolean = (fragment as TrackingInterface).isAllowChat()

    /**
     * Posted so bottomControls is measured first. The peek is the requested height plus the
     * controls' height, for example 200 + 56 = 256 px. If bottomControls is null, nothing is
     * posted.
     */
    fun setPeekHeight(peekHeight: Int) {
        bottomControls?.post {
            behaviorContent?.peekHeight = peekHeight + (bottomControls?.measuredHeight ?: 0)
        }
    }

    /**
     * Here the local name fragment means the host FrameLayout, not the field. With a map, the
     * sheet becomes swipeable over it and its look follows the slide. Without a map, the sheet is
     * locked fully expanded.
     */
    private fun configBehavior() {

        val fragment = findViewById<FrameLayout>(R.id.tracking_host_fragment)
        val mapContainer = findViewById<FrameLayout>(R.id.mav_view)
        val params = (fragment.layoutParams as ViewGroup.MarginLayoutParams)

        mapContainer.visibility = if (withShowMap()) View.VISIBLE else View.GONE

        // For SHOP orders the location button shows only when the courier is shown on the map.
        findViewById<FloatingActionButton>(R.id.btn_location).visibility =
            if (orderType == "SHOP" && !preferencesHelper.isPrefEnabled("PREF_SHOW_COURIER_ON_THE_MAP"))
                View.GONE
            else
                View.VISIBLE

        if (withShowMap()) {
            params.setMargins(0, resources.getDimensionPixelSize(R.dimen.space_small_l), 0, 0)
            behaviorContent?.setSwipeEnabled(true)
            // Each call adds one more callback to the behavior.
            behaviorContent?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // When fully expanded, the sheet drops its top margin.
                        BottomSheetBehavior.STATE_EXPANDED -> params.setMargins(
                            0,
                            0,
                            0,
                            0
                        ).run { fragment.layoutParams = params }
                        // When collapsed, the dim background is hidden and the toolbar becomes
                        // transparent, so the map shows through.
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            findViewById<View>(R.id.background).hide()
                            findViewById<View>(R.id.toolbar).background.alpha = 0
                        }
                        else -> {}
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The offset goes from 0 when collapsed to 1 when expanded. Alpha is |1 - 2s|:
                    // 1 at each end and 0 at the midpoint. For s = 0.75 the alpha is 0.5.
                    val alpha = abs(1 - slideOffset * 2)
                    if (slideOffset > 0.5) {
                        if (orderType == "SHOP") {
                            // Only shop orders fade the toolbar back in above the midpoint. For s
                            // = 0.75, 255 × 0.5 = 127.5, which rounds to 128.
                            findViewById<View>(R.id.toolbar).background.alpha = (255 * alpha).roundToInt()
                        }
                        // The top margin shrinks from 5 px at the midpoint to 0. For s = 0.75 it
                        // is 2.5, which rounds to 3. Layout params are replaced only when the
                        // rounded value changes, so a relayout does not happen on every frame.
                        val margin = (1.0f - slideOffset) * 10
                        if (((fragment.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) != margin.roundToInt()) {
                            params.setMargins(0, margin.roundToInt(), 0, 0).run { fragment.layoutParams = params }
                        }
                    }

                    findViewById<FloatingActionButton>(R.id.btn_location)?.run {
                        // Below the midpoint the location button fades out as the sheet rises, for
                        // example to 0.5 at s = 0.25. At or above the midpoint it is hidden.
                        this.alpha = if (slideOffset < 0.5) alpha else 0f
                        this@TrackingActivity.findViewById<View>(R.id.background).show()
                        // The dim background is shown with opacity equal to the offset.
                        this@TrackingActivity.findViewById<View>(R.id.background).alpha = slideOffset
                    }
                }

            })
            // Posted so the fragment's views have been laid out before their sizes are read. The
            // sheet starts collapsed.
            fragment.post {
                behaviorContent?.state = BottomSheetBehavior.STATE_COLLAPSED
                if (orderType == "TRIP") {
                    // For trips the collapsed sheet shows everything down to the status block plus
                    // a small gap.
                    val statusBottom = findViewById<View>(R.id.tracking_host_fragment).findViewById<View>(R.id.layout_status).bottom
                    val space = resources.getDimensionPixelSize(R.dimen.space_small_m)
                    behaviorContent?.peekHeight = statusBottom + space
                } else {
                    if (orderType == "SHOP") {
                        val textView = findViewById<View>(R.id.tracking_host_fragment).findViewById<TextView>(R.id.tv_cart_summary)
                        // Expand the sheet once layout shows the cart summary has no height
                        with(textView.viewTreeObserver) {
                            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // A ViewTreeObserver can die and be replaced. A dead one
                                    // cannot be used, so in that case the listener is removed
                                    // through the view's current observer. Either way the listener
                                    // runs only once.
                                    if (isAlive) {
                                        removeOnGlobalLayoutListener(this)
                                        if (textView.bottom == 0) behaviorContent?.state = BottomSheetBehavior.STATE_EXPANDED
                                    } else {
                                        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    }
                                }
                            })
                        }
                    } else {
                        // Other types stop fitting the sheet to its content, and a full expand
                        // ends at the toolbar height.
                        behaviorContent?.isFitToContents = false
                        behaviorContent?.expandedOffset = UiUtils.getToolbarHeight(this)
                    }
                }
            }

        } else {
            // Without a map the fragment fills the sheet. The sheet is fixed in the expanded
            // state.
            params.setMargins(0, 0, 0, 0)
            behaviorContent?.setSwipeEnabled(false)
            behaviorContent?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Applies the margin chosen above. Later margin changes from the sheet callback are
        // applied by those callbacks.
        fragment.layoutParams = params
    }

    /**
     * Two preferences decide what shows. DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION turns
     * the feature on. PREF_CLOSED_ADDITIONAL_TEXT records whether the user closed the card. If the
     * feature is off, the icon and the card are both hidden.
     */
    fun showAdditionalInfo() {
        if (preferencesHelper.isPrefEnabled("PREF_CLOSED_ADDITIONAL_TEXT")) {
            if (preferencesHelper.isPrefEnabled("DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION")) {
                // The user closed the card before, so only the info icon shows. Tapping it reopens
                // the card and clears the closed flag.
                findViewById<ImageView>(R.id.iv_info).show()
                findViewById<CardView>(R.id.cv_display_additional_text).hide()

                findViewById<ImageView>(R.id.iv_info).setOnClickListener {
                    preferencesHelper.setPref("PREF_CLOSED_ADDITIONAL_TEXT", false)
                    showAdditionalText(true)
                }
                findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                    preferencesHelper.setPref("PREF_CLOSED_ADDITIONAL_TEXT", true)
                    showAdditionalText(false)
                }
            } else {
                findViewById<ImageView>(R.id.iv_info).hide()
                findViewById<CardView>(R.id.cv_display_additional_text).hide()
            }
        } else {
            if (preferencesHelper.isPrefEnabled("DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION")) {
                // The card was not closed, so it opens at once. The same listeners save the user's
                // choice.
                showAdditionalText(true)
                findViewById<ImageView>(R.id.iv_info).setOnClickListener {
                    preferencesHelper.setPref("PREF_CLOSED_ADDITIONAL_TEXT", false)
                    showAdditionalText(true)
                }
                findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                    preferencesHelper.setPref("PREF_CLOSED_ADDITIONAL_TEXT", true)
                    showAdditionalText(false)
                }
            } else {
                findViewById<ImageView>(R.id.iv_info).hide()
                findViewById<CardView>(R.id.cv_display_additional_text).hide()
            }
        }
    }

    /**
     * Only one of the info icon and the card is visible at a time. The text is loaded only when
     * the card opens.
     */
    private fun showAdditionalText(visible: Boolean) {
        findViewById<ImageView>(R.id.iv_info).visibility = if (!visible) View.VISIBLE else View.GONE
        findViewById<CardView>(R.id.cv_display_additional_text).visibility = if (!visible) View.GONE else View.VISIBLE

        if (visible) {
            findViewById<TextView>(R.id.tv_text).text = preferencesHelper.getText("PREF_TEXT_INFO_ON_ORDER_SCREEN")
        }

    }

    /**
     * A repeated status does nothing. Only a change rebuilds the buttons and the sheet behavior.
     */
    fun setStatus(statusId: String) {
        if (this.statusId != statusId) {
            updateButtonState()
            configBehavior()
            this.statusId = statusId
        }
    }

    /**
     * Once content has been shown, this returns early for every later state, including Loading and
     * Error. The fragment host is hidden while loading.
     */
    override fun showScreenState(screenState: ScreenState, withShowBottomControls: Boolean) {
        if (isScreenPrepared) return

        val view = findViewById<FrameLayout>(R.id.tracking_host_fragment)
        view.visibility = if (screenState !is ScreenState.Loading) View.VISIBLE else View.GONE

        when (screenState) {
            is ScreenState.Loading -> UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "LOADING", null, null)
            is ScreenState.Warning -> {}
            is ScreenState.Error -> UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "WARNING", screenState.errorMessage, null)
            else -> {
                // The content state sets the latch before configuring, so this block runs only
                // once.
                isScreenPrepared = true
                updateButtonState()
                configBehavior()
                UiUtils.changeFullscreenDialogState(findViewById<View>(R.id.fullscreen_dialog), "HIDDEN", null, null)
            }
        }
    }

    /**
     * Sets the peek height and the map offset, then collapses the sheet to fit its content.
     * setPeekHeight posts its work, so the new peek applies after this collapse.
     */
    fun configBottomContainer(peekHeight: Int) {
        setPeekHeight(peekHeight)
        mapContoller?.setOffset(peekHeight)
        behaviorContent?.isFitToContents = true
        behaviorContent?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun onResume() {
        super.onResume()
        // Location updates run only while the screen is resumed.
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
        // Leaves the toolbar opaque whenever the screen is paused.
        findViewById<View>(R.id.toolbar).background.alpha = 255
    }

    private fun startLocationListener() {
        // Neither fine nor coarse location is granted. Permission is asked for unless the user
        // blocked it earlier, and no client is created.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            if (!preferencesHelper.isPrefEnabled("DONT_REQUEST_LOCATION")) {
                checkLocationPermissions()
            }
            return
        }

        // Left null without permission; startLocationUpdates creates it once access is granted.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Every fix in the batch is posted. LiveData keeps only the latest value when
                // posts come before the main thread dispatches them.
                locationResult ?: return

                for (location in locationResult.locations) {
                    currentLocation.postValue(LatLng(location.latitude, location.longitude))
                }
            }
        }

        // Seeds currentLocation with the last known fix, if there is one and it is not empty.
        fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
            if (location != null && !location.isLocationEmpty()) {
                currentLocation.postValue(LatLng(location.latitude, location.longitude))
            }
        }
    }

    private fun startLocationUpdates() {
        // Called from onResume and after permission is granted. The prompt still appears at most
        // once per process.
        checkLocationPermissions()

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            return
        }

        // Creates the client lazily when permission arrived after onCreate.
        if (fusedLocationClient == null) startLocationListener()

        fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    private fun stopLocationUpdates() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var isLocationSet = false

    /**
     * Asks for location at most once per process. The flag lives on ClientApp, so every activity
     * shares it. Nothing is asked when fine location is already granted.
     */
    private fun checkLocationPermissions() {
        val clientApp = application as ClientApp
        val permissionTocheck = Manifest.permission.ACCESS_FINE_LOCATION
        val locationPermissionsWereRequested = clientApp.locationPermissionsWereRequested

        if (ContextCompat.checkSelfPermission(this, permissionTocheck) != PackageManager.PERMISSION_GRANTED && !locationPermissionsWereRequested) {
            clientApp.locationPermissionsWereRequested = true

            val options = Permissions.Options()
                .setSettingsDialogTitle(getString(R.string.attention))
                .setSettingsText(getString(R.string.dialog_answer_continue))
                .setSettingsDialogMessage(getString(R.string.required_location_permissions))

            Permissions.check(
                this,
                AppConstants.LOCATION_PERMISSIONS,
                null,
                options,
                object : PermissionHandler() {

                    // Once granted, the block is cleared and updates start at once.
                    override fun onGranted() {
                        preferencesHelper.setPref("DONT_REQUEST_LOCATION", false)
                        startLocationUpdates()
                    }

                    override fun onJustBlocked(context: Context?, justBlockedList: ArrayList<String>?, deniedPermissions: ArrayList<String>?) {}

                    // A permanent block sets DONT_REQUEST_LOCATION, so startLocationListener stops
                    // asking.
                    override fun onBlocked(context: Context?, blockedList: ArrayList<String>?): Boolean {
                        preferencesHelper.setPref("DONT_REQUEST_LOCATION", true)
                        return false
                    }

                    override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {}
                }
            )
        }
    }

    override fun showMap(map: Int) {
        val fullMode = false

        // The map id is passed through unchanged. Its height is 35% of the screen, for example 700
        // px on a 2000 px display. Because fullMode is false, leaving the zone is not allowed.
        mapContoller = MapFactory.getFragmentMap(
            map,
            this,
            (resources.displayMetrics.heightPixels * 0.35).toInt(),
            activeState = true,
            allowOutsideZone = fullMode
        )
        supportFragmentManager.beginTransaction().replace(R.id.framelayout, mapContoller as Fragment, "map_factory_key").commit()
    }

    /**
     * When back is not allowed, nothing happens, because super is never called. Otherwise the
     * screen finishes, after starting the main screen without an order-status check if
     * isBackToMain is set.
     */
    override fun onBackPressed() {
        if (allowBackAction) {
            if (isBackToMain) {
                startActivity(BusinessUtils.getMainScreenIntent(this)
                    .addFlags(0)
                    .putExtra("arg_checking_order_status_required", false))
            }
            finish()
        }
    }

    /**
     * The toolbar's up arrow follows the same rules as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
