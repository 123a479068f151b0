/*
 * Lets the user pick a delivery point on a map and returns it to the calling screen. The activity
 * reads the order id, point index and optional provider id from its intent and hands them to
 * MapPresenter; the presenter later calls back to show the map, the address text, marker states
 * and provider info. The map fragment reports polygon hits, reverse-geocoding requests and
 * results, and state changes back here, and each is forwarded to the presenter. A fused location
 * client feeds `currentLocation`, whose observer recenters the map. Updates start in onStart and
 * stop in onPause.
 */
package com.veltalix.demorestaurant.ui.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import kotlinx.android.synthetic.main.activity_map.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

class MapActivity : MvpLocalizedCompatActivity(R.layout.activity_map),
    MapFactory.MapFragmentCallback, MapView {

    /**
     * Intent extra keys, a preference key and a fragment tag, plus the two map state codes that
     * onMapChangedState matches against the state the map fragment reports.
     */
    companion object {
        private const val SELECTED_PROVIDER_ID = "selected_provider_id"
        private const val POINT_ORDER_ID = "point_order_id"
        private const val POINTER_NUM_KEY = "point_num_key"
        private const val SELECTED_ADDRESS = "selected_address"
        private const val PREF_DONT_REQUEST_LOCATION = "DONT_REQUEST_LOCATION"
        private const val MAP_FACTORY_KEY = "map_factory_key"
        private const val REFINEMENT_PUBLIC_PLACE = "public_place"
        private const val AUTOCOMPLETE_PATTERN = "AUTOCOMPLETE"
        private const val ROUTE_PATTERN = "ROUTE"
        private const val UNKNOWN_USE_TYPE = "FAKE"
        private const val MAP_STATE_LOCATE = 1
        private const val MAP_STATE_LOADING = 2
    }

    /**
     * Created in showMap and null until then, so every use goes through a safe call.
     */
    private var mapController: MapContoller? = null

    val presenter: MapPresenter by moxyPresenter { get<MapPresenter>() }

    /**
     * Index of the point being edited; showMap allows placing it outside the service zone only
     * when it is greater than 0.
     */
    private var pointIndex: Int = 0

    /**
     * Null means the user picks a free location, so the centre pointer is shown and btn_select is
     * enabled from the address in showAddress; otherwise showMarkerState controls btn_select.
     */
    private var providerId: String? = null

    /**
     * Set by onPolygonDetect and read once by onReverseReceived, which then sets it back to true.
     */
    private var addressIsSupported = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configToolbar()
        setupWindow()

        providerId = intent?.extras?.getString(SELECTED_PROVIDER_ID)

        val orderId = intent?.extras?.getLong(POINT_ORDER_ID) ?: throw IllegalArgumentException("Specify order id")
        pointIndex = intent?.extras?.getInt(POINTER_NUM_KEY) ?: throw IllegalArgumentException("Specify address index")

        // The presenter must be initialised before any of its callbacks can run, so this comes
        // ahead of the listeners and the location setup.
        presenter.init(pointIndex, orderId, providerId )

        showPointer(providerId == null)

        // Asks for permission if it is missing and, when a location is already known, recenters on
        // it at once with reverse geocoding.
        btn_location.setOnClickListener {

            checkLocationPermissions()

            currentLocation.value?.let {
                mapController?.showCurrentLocation(
                    coord = it,
                    withReverse = true,
                    withAnimation = true,
                    withOffset = true
                )
            }
        }

        // Returns the address built by presenter.saveAddress under SELECTED_ADDRESS;
        // onAddressSaved, by contrast, returns RESULT_OK with no data.
        btn_select.setOnClickListener {
            val intent = Intent().putExtra(SELECTED_ADDRESS, presenter.saveAddress())

            setResult(Activity.RESULT_OK, intent)

            finish()
        }

        // Asks for permission on entry only if the user has not blocked it and it has not already
        // been asked in this app process.
        if (!preferencesHelper.isPrefEnabled(PREF_DONT_REQUEST_LOCATION) &&
            !(application as ClientApp).locationPermissionsWereRequested) {
            checkLocationPermissions()
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        getLastKnowLocation()

        // Recenters on the first fix, and again whenever the marker still sits at latitude 0.0;
        // later fixes leave the map where the user moved it.
        currentLocation.observe(this, {
            if (isFirstStart || (mapController?.getMarkerCoords()?.latitude == 0.0)) {
                mapController?.showCurrentLocation(it, withReverse = true, withAnimation = true, withOffset = true)
                isFirstStart = false
            }
        })
    }

    /**
     * The controller is both the callback target and a Fragment, so the cast holds for whatever
     * MapFactory returns; the tag lets the fragment be found again by MAP_FACTORY_KEY.
     */
    override fun showMap(mapType: Int) {
        mapController = MapFactory.getFragmentMap(
            mapType = mapType,
            callback = this,
            offset = 0,
            activeState = false,
            allowOutsideZone = pointIndex > 0
        )

        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.map,
                mapController as Fragment,
                MAP_FACTORY_KEY
            )
            .commit()
    }

    /**
     * When shown, the time, progress and unit views are hidden so only the plain pin appears.
     */
    private fun showPointer(isShow: Boolean) {
        pointer.isVisible = isShow

        if (isShow) {
            pointer_time.hide()
            pointer_progress.hide()
            pointer_time_unit.hide()
        }
    }

    /**
     * Chooses the first line: a fake point shows only its label, a public place shows only the
     * city, and otherwise the house is appended unless the label already contains it. With label
     * "Main St" and house "5" this gives "Main St, 5"; with label "Main St 5" it gives the label
     * alone.
     */
    override fun showAddress(address: Address) {
        val fullAddress =
            if (address.isFakePoint()) {
                "${address.label}"
            } else if (address.refinement == REFINEMENT_PUBLIC_PLACE) {
                "${address.city}"
            } else if (!address.label.contains(address.house)) {
                "${address.label}, ${address.house}"
            } else {
                "${address.label}"
            }

        // Real street addresses become two coloured HTML lines, address then city; fake, GPS and
        // public-place addresses are shown as plain text with a trailing newline.
        tv_selected_address.text =
            if (!address.isFakePoint() && !address.isGps && address.refinement != REFINEMENT_PUBLIC_PLACE)
                UiUtils.fromHtml(
                    "<font color='${primaryColor}'>$fullAddress</font>" +
                            "<br/><font color='${secondaryColor}'>${address.city}</font>"
                )
            else {
                fullAddress+"\n"
            }

        if (providerId == null) {
            btn_select.isEnabled = !(address.isFakePoint() || address.isGps)
        }
    }

    /**
     * A null city means the point lies in no served zone: the presenter receives a fake address
     * carrying the "not supported" text, and the title and selection area are swapped for the big
     * warning.
     */
    override fun onPolygonDetect(city: City?) {
        if (city == null) {
            addressIsSupported = false
            presenter.prepareAddress(
                Address(
                    true,
                    "FAKE",
                    getString(R.string.not_supported_by_service)
                ),
                isFake = true
            )
        } else {
            addressIsSupported = true
        }

        tv_title.isVisible = addressIsSupported
        tv_big_warning.isVisible = !addressIsSupported
        select_container.isVisible = addressIsSupported
        tv_selected_address.isVisible = addressIsSupported
    }

    /**
     * If the target came from autocomplete, this result is dropped and the target's use type
     * switches to ROUTE so later results are applied. GPS addresses get the localized label as
     * street, an empty city, and a hash rebuilt from the concatenated fields, so the hash uses the
     * emptied city.
     */
    override fun onReverseReceived(address: Address) {
        if (addressIsSupported) {
            if (presenter.targetAddress.useType == AUTOCOMPLETE_PATTERN) {
                presenter.targetAddress.useType = ROUTE_PATTERN
            } else {
                if (address.isGps) {
                    address.label = getString(R.string.address_by_gps)
                    address.street = address.label
                    address.city = ""
                    address.hash =
                        HashMD5.getHash(
                            address.city +
                                    address.street +
                                    address.house +
                                    address.label +
                                    address.lat +
                                    address.lon
                        )
                }
                presenter.prepareAddress(
                    address = address,
                    isFake = false
                )
            }
        }
        // Resetting here means a false flag from onPolygonDetect skips only the next reverse
        // result.
        addressIsSupported = true
    }

    /**
     * An enabled marker gets the filled background and marker colours; a disabled one gets the
     * stroked background and content colours, and btn_select follows the same flag.
     */
    override fun showMarkerState(isEnabled: Boolean) {
        triangle.show()
        tv_marker.show()

        val backgroundDrawableId =
            if (isEnabled) R.drawable.bg_polygon_selection_marker
            else R.drawable.bg_polygon_selection_marker_stroked

        @ColorInt val textColor =
            if (isEnabled) getColorFromAttr(R.attr.map_marker_text)
            else getColorFromAttr(R.attr.content_text)

        @ColorInt val triangleColor =
            if (isEnabled) getColorFromAttr(R.attr.map_marker_bg)
            else getColorFromAttr(R.attr.content_stroke)

        tv_marker.background = getDrawableCompat(backgroundDrawableId)
        tv_marker.setTextColor(textColor)
        triangle.changeColor(triangleColor)

        btn_select.isEnabled = isEnabled

        // Posted so the views are measured before reading heights. With a 40 px label and a 10 px
        // triangle the total is 50, giving a 25 px bottom margin.
        tv_marker.post {
            val totalBlockHeight = tv_marker.measuredHeight + triangle.measuredHeight

            triangle.layoutParams = (triangle.layoutParams as LinearLayout.LayoutParams).apply {
                bottomMargin = totalBlockHeight / 2
            }
        }
    }

    override fun showMarkerText(text: String) {
        tv_marker.text = text
    }

    override fun onReverseRequest(location: LatLng) {
        presenter.requestReverse(location)
    }

    /**
     * Any state change disables btn_select until a new address enables it again.
     */
    override fun onMapChangedState(mState: Int) {
        // если адрес не был выбран из АДС
        if (presenter.targetAddress.useType != AUTOCOMPLETE_PATTERN) {

            val address = presenter.targetAddress
            // Mutates the presenter's target address in place. The cast assumes targetAddress
            // is non-null here. For states other than LOCATE and LOADING the address is passed on
            // unchanged.
            val fakeAddress = address?.apply {

                // Both known states blank city and house and mark the address with the FAKE use
                // type, so showAddress treats it as a fake point and shows only the status label.
                when (mState) {
                    MAP_STATE_LOCATE -> {
                        label = getString(R.string.locating)
                        city = ""
                        house = ""
                        useType = UNKNOWN_USE_TYPE
                    }
                    MAP_STATE_LOADING -> {
                        label = getString(R.string.loading)
                        city = ""
                        house = ""
                        useType = UNKNOWN_USE_TYPE
                    }
                }
            } as Address
            presenter.prepareAddress(
                address = fakeAddress,
                isFake = true
            )
        }
        btn_select.isEnabled = false
    }

    /**
     * Only ProviderAddress entries of the list reach the map controller; other IHasId items are
     * dropped.
     */
    override fun showProviderInfo(provider: Provider, addressList: List<IHasId>, routePattern: String) {
        mapController?.drawProviderAddress(provider, addressList.filterIsInstance<ProviderAddress>(), routePattern, true)
        mapController?.clearAndPrepareProviderMarkerList(provider, addressList.filterIsInstance<ProviderAddress>(), "", null)
    }

    /**
     * Provider info is requested only once the map reports ready, so showProviderInfo draws on a
     * loaded map.
     */
    override fun onMapReady() {
        presenter.prepareProviderInfo()
    }

    override fun onStart() {
        super.onStart()
        // Returns early without a location permission; the permission grant starts updates itself.
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

    override fun onAddressSaved() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Lets content draw under a transparent status bar, then pushes the toolbar down by the status
     * bar height so it stays below it.
     */
    private fun setupWindow() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE


        toolbar.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = UiUtils.getStatusBarHeight(this@MapActivity)
        }
    }

    /**
     * The up arrow is handled in onOptionsItemSelected as a back press.
     */
    private fun configToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = " "
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * onGranted clears the "don't request" preference and starts locating; onBlocked sets it so
     * onCreate stops asking on entry.
     */
    private fun checkLocationPermissions() {
        val permissionListener: PermissionHandler = object : PermissionHandler() {
            override fun onGranted() {
                preferencesHelper.setPref(PREF_DONT_REQUEST_LOCATION, false)
                getLastKnowLocation()
                startLocationUpdates()
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {

            }

            override fun onBlocked(context: Context?, blockedList: ArrayList<String>?): Boolean {
                preferencesHelper.setPref(PREF_DONT_REQUEST_LOCATION, true)
                return false
            }

            override fun onJustBlocked(
                context: Context?,
                justBlockedList: ArrayList<String>?,
                deniedPermissions: ArrayList<String>?
            ) {

            }
        }

        // The request runs only while fine location is missing, and the app-wide flag is set first
        // so onCreate will not ask again in this process.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            (application as ClientApp).locationPermissionsWereRequested = true

            val options = Permissions.Options()
                .setSettingsDialogTitle(getString(R.string.attention))
                .setSettingsText(getString(R.string.dialog_answer_continue))
                .setSettingsDialogMessage(getString(R.string.required_location_permissions))

            Permissions.check(this, AppConstants.LOCATION_PERMISSIONS, null, options, permissionListener)
        }
    }

    /**
     * Assigned in onCreate after the first permission check, so early calls reach no client
     * through the safe call.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * True until the first location recenters the map.
     */
    private var isFirstStart = true

    /**
     * Written from location callbacks with postValue; observers receive values on the main thread,
     * and several posts before delivery collapse to the latest.
     */
    private var currentLocation = MutableLiveData<LatLng>()

    /**
     * Either fine or coarse permission is enough to read the last known location.
     */
    fun getLastKnowLocation() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        fusedLocationClient?.lastLocation?.addOnSuccessListener { location -> // Got last known location. In some rare situations this can be null.
            if (location != null) {
                currentLocation.postValue(LatLng(location.latitude, location.longitude))
            }
        }
    }

    /**
     * Asks for high-accuracy fixes every 10000 ms, accepting them as often as every 5000 ms.
     */
    private val locationRequest = LocationRequest.create().apply {
        interval = 10000
        fastestInterval = interval / 2
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Each location in a batch is posted in order, so the observer sees at least the newest one.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult ?: return
            for (location in locationResult.locations) {
                currentLocation.postValue(LatLng(location.latitude, location.longitude))
            }
        }
    }

    /**
     * Runs callbacks on the main looper; the same callback object is passed to stopLocationUpdates
     * so the request can be removed.
     */
    private fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        fusedLocationClient?.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    private fun stopLocationUpdates() {
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }
}
