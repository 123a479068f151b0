/*
 * Shows an order's map with Yandex MapKit inside a fragment and implements MapContoller, so the
 * caller drives the map through setters and draw methods while camera stops and taps go back
 * through MapFragmentCallback. Each marker group has its own map object collection, so one group
 * can be cleared without touching the others: busy car, free cars, boats, docks, address pins,
 * route, warning markers, and provider pins and zones. State that is set before the map is ready
 * is read about half a second after the view is created. That state is the address list, order,
 * current location and active flag. Each finished camera move can then resolve the camera target
 * to a city, update the profile and send a reverse request. The flags isCameraMovesNow and
 * isMovedWithReverse separate user gestures from programmatic moves and decide which stops produce
 * that request.
 */
package com.veltalix.demorestaurant.ui.other.maps.yandex

import android.Manifest
import android.animation.FloatEvaluator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.other.maps.utils.PointUtils
import com.veltalix.demorestaurant.ui.view.TriangleView
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.getDp
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.LinearRing
import com.yandex.mapkit.geometry.Polygon
import com.yandex.mapkit.geometry.PolylineBuilder
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolygonMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.RotationType
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.user_location.UserLocationLayer
import com.yandex.runtime.i18n.I18nManagerFactory
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider
import org.json.JSONArray
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The fragment listens to its own map's camera and to taps on the placemarks that register it, and
 * it routes both to the callback passed at construction.
 */
class FragmentYMap() : Fragment(), CameraListener, MapContoller, MapObjectTapListener {

    /**
     * Used only as a prefix for log lines, which are written only while enabeMapLog is true.
     */
    private var TAG = javaClass.simpleName

    // стандартные вспомогательные переменные
    private var enabeMapLog = false

    // ui
    private lateinit var root : View
    /**
     * Stays null until onCreateView runs; every use goes through a safe call, so map calls made
     * earlier do nothing.
     */
    private var map: Map? = null
    /**
     * Read from the accent_bg theme attribute in onCreateView, or 0 without an activity; it
     * colours the route stroke and the ripple circle.
     */
    private var accentColor: Int = 0

    // маркеры, иконки и коллекции
    private var centerCameraByCar: Boolean = false
    /**
     * While true, onUpdatePoints fits the camera to all addresses for non-temp orders. Any user
     * gesture or finished move clears it, and showCurrentLocation sets it again unless the camera
     * is following the assigned car.
     */
    private var centerCameraByAddresses: Boolean = true
    /**
     * Set true before each programmatic move and cleared in that move's completion lambda;
     * onCameraIdle also sets it from each camera event, so it stays true for the whole length of a
     * gesture.
     */
    private var isCameraMovesNow: Boolean = false

    // рисование маркеров
    private var markerCollection: MapObjectCollection? = null
    /**
     * Holds the warning bubbles from drawMarkerForm so resetWarningMarkerList can remove them one
     * by one.
     */
    private var markerList: MutableList<PlacemarkMapObject> = mutableListOf()

    // водные такси
    private var userLocationLayer: UserLocationLayer? = null
    /**
     * Boat placemarks go here; the list below mirrors the collection and is cleared with it in
     * clearBoatMarkers.
     */
    private var boatCollection: MapObjectCollection? = null
    private var boatObjectList: MutableList<PlacemarkMapObject> = mutableListOf()

    // дока
    private var dockCollection: MapObjectCollection? = null
    /**
     * Dock placemarks; the list is emptied together with dockCollection in clearDockMarkers.
     */
    private var docksObjectList: MutableList<PlacemarkMapObject> = mutableListOf()

    // свободные машины всех водтакси
    private var carsCollection: MapObjectCollection? = null
    /**
     * Free car placemarks, rebuilt from freeCarList by redrawCarsList.
     */
    private var carsObjectList: MutableList<PlacemarkMapObject> = mutableListOf()

    // занятые машины водтакси готовые выполнить заказ
    private var busyCarCollection: MapObjectCollection? = null
    /**
     * The single placemark of the assigned car. Null means the next non-null onCarBusyEvent
     * creates it and turns on camera following.
     */
    private var carBusyMark: PlacemarkMapObject? = null

    // управление камерой
    private var currentlocation: LatLng? = null

    // маршрут
    private var routeListCollection: MapObjectCollection? = null
    /**
     * The newest polyline added by showRoute; animateCameraByAddressList adds its geometry to the
     * camera fit, and clearRoute nulls it.
     */
    private var routeObject: PolylineMapObject? = null

    // маркеры для адресов
    private var pointListCollection: MapObjectCollection? = null
    /**
     * Pins for the order's addresses, all held in pointListCollection and cleared by
     * clearPointsMarkers.
     */
    private var addressObjectList: MutableList<PlacemarkMapObject> = mutableListOf()

    // вспомогательные переменные
    private var isMovedWithReverse = true
    /**
     * Minutes to the nearest free car, with 0 meaning none known. It is set by showCarsDuration or
     * setCarTime and is read by onUpdatePoints to choose the first address icon.
     */
    private var nearestDuration: Int = 0
    /**
     * Last car from onCarBusyEvent; onUpdatePoints redraws it after its clears, so the assigned
     * car survives a points refresh.
     */
    private var carBusy: Car? = null

    /**
     * When true, every finished gesture arms a reverse request again, even when the order has more
     * than one address.
     */
    private var autoEnableMovedWithReverseFlag = true
    private var profile: Profile? = null
    /**
     * Placeholder order until setOrder is called; many branches test its status ("temp", "new",
     * "car_assigned") and whether orderType is "SHOP".
     */
    private var order: Order = Order("temp")

    /**
     * Index 0 gets the duration or pointer icon and the camera moves; higher indices are drawn as
     * stops labelled with their index.
     */
    private var addressList: MutableList<Address> = mutableListOf()

    // проперти для полигона
    private val tenantDao: TenantDao by inject()
    private val profileDao: ProfileDao by inject()
    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * City found at the last camera stop or in onMapReady; null when the point is inside no known
     * city.
     */
    private var city: City? = null
    /**
     * Built from the tenant city list in onCreate and rebuilt by onUpdateTenantCity; null until
     * onCreate runs.
     */
    private var detectCity: DetectCity? = null

    // для жирного маркера
    private var valueAnimator: ValueAnimator? = null

    companion object {
        /**
         * Sent through onMapChangedState: START once from onMapReady, and IDLE each time the
         * camera stops while a reverse request is armed.
         */
        const val STATE_START = 1
        const val STATE_IDLE = 2

        /**
         * Forwards to the four-argument constructor, so the callback and flags are set on the new
         * instance.
         */
        fun newInstance(callBack: MapFactory.MapFragmentCallback,
                        offset: Int,
                        activeState: Boolean,
                        allowOutsideZone: Boolean): FragmentYMap {
            return FragmentYMap(callBack, offset, activeState, allowOutsideZone)
        }
    }

    /**
     * When true, a camera stop outside every known city skips the profile update and
     * onPolygonDetect; the reverse request is still sent.
     */
    private var allowOutsideZone = false
    /**
     * The only channel back to the hosting screen; with the no-argument constructor it stays null
     * and all callbacks are skipped.
     */
    private var callBack: MapFactory.MapFragmentCallback? = null
    private var mapOffset = 0
    /**
     * When true, onMapReady does not centre on the current location, and onUpdatePoints moves the
     * camera to the first address for a temp order as it does for a new one.
     */
    private var isActiveState = false

    /**
     * Stores the arguments after the primary constructor runs; the no-argument constructor leaves
     * these four fields at their default values.
     */
    constructor(callBack: MapFactory.MapFragmentCallback,
                offset: Int,
                activeState: Boolean,
                allowOutsideZone: Boolean) : this() {
        this.allowOutsideZone = allowOutsideZone
        this.callBack = callBack
        this.mapOffset = offset
        this.isActiveState = activeState
    }

    /**
     * Reads the city list and the profile from the DAOs on the calling thread, using an empty list
     * when the DAO returns null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        detectCity = DetectCity(tenantDao.getCityList() ?: emptyList())
        profile = profileDao.getProfile()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent because the root is returned as is; the map object is taken
        // from the map view at once, but collections are created only in onMapReady.
        root = inflater.inflate(R.layout.fragment_yandex_map, null)
        val mapView = root.findViewById<MapView>(R.id.map_view)
        map = mapView.map

        // onMapReady is posted with a 500 ms delay on the map view, so addresses, order and
        // location set right after creation are already in place when it runs.
        mapView.postDelayed({
            onMapReady()
        }, 500)

        accentColor = activity?.getColorFromAttr(R.attr.accent_bg) ?: 0

        return root
    }

    /**
     * Builds the collections, optionally the user location layer, configures the map, reports
     * START, then places the camera and address pins from the state stored so far.
     */
    private fun onMapReady() {
        initMapCollections()

        activity?.let { activity ->
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(root.findViewById<MapView>(R.id.map_view).mapWindow)
                userLocationLayer?.isVisible = false
            }
        }

        // Called before the camera listener is attached, so camera moves made by the callback here
        // do not reach onCameraIdle.
        callBack?.onMapReady()

        map?.addCameraListener(this)
        // Lite mode is on, rotation gestures are off and night mode is off; setGesturesEnabled can
        // turn rotation on later.
        map?.isLiteModeEnabled = true
        map?.isRotateGesturesEnabled = false
        map?.isNightModeEnabled = false

        callBack?.onMapChangedState(STATE_START)

        // With no location given, the start city is the profile's city when the
        // "PREF_FIRST_SCREEN" preference equals "shop", and otherwise the tenant's first city.
        // When the city is missing, the default constants are used.
        if (currentlocation == null) {
            val city = if (preferencesHelper.getText("PREF_FIRST_SCREEN") == "shop") {
                tenantDao.getCity(profileDao.getProfile().cityId)
            } else {
                tenantDao.getFirstCity()
            }

            currentlocation = city?.let {
                LatLng(it.lat, it.lon)
            } ?: LatLng(AppConstants.DEFAULT_LAT, AppConstants.DEFAULT_LON)

        } else {
            Timber.d("onMapReady in city: ${city?.cityName}, address list: $addressList")

            // With a given location and at least one address, the city at that location is found.
            // The location is then written into the first address as strings, and the profile's
            // city and currency are saved. Nothing changes when no city contains the point.
            if (addressList.isNotEmpty()) {
                detectCity?.let {
                    city = it.getCity(currentlocation!!.latitude, currentlocation!!.longitude)
                    city?.let { city ->
                        addressList[0].lat = currentlocation!!.latitude.toString()
                        addressList[0].lon = currentlocation!!.longitude.toString()

                        profile?.let {
                            it.cityId = city.cityId
                            it.balanceCurrency = city.currency
                            profileDao.setProfileCityData(it.id, city.cityId, city.currency)
                        }

                        callBack?.onPolygonDetect(this.city)
                    }
                }
            }
        }

        // A map in inactive state jumps to the location without animation and arms a reverse
        // request for it.
        if (!isActiveState) {
            currentlocation?.let {
                showCurrentLocation(it, withReverse = true, withAnimation = false, withOffset = true)
            }
        }

        // Only a temp order with two or more addresses draws pins here; other cases wait for the
        // caller to call onUpdatePoints.
        if (order.status == "temp" && addressList.size > 1) {
            onUpdatePoints(withRipple = false)
        }
    }

    /**
     * Each call adds nine new collections to the map's root collection and replaces the
     * references; onUpdatePoints calls it again only while pointListCollection is still null.
     */
    private fun initMapCollections() {
        busyCarCollection = map?.mapObjects?.addCollection()
        boatCollection = map?.mapObjects?.addCollection()
        dockCollection = map?.mapObjects?.addCollection()
        carsCollection = map?.mapObjects?.addCollection()
        pointListCollection = map?.mapObjects?.addCollection()
        routeListCollection = map?.mapObjects?.addCollection()
        markerCollection = map?.mapObjects?.addCollection()
        shopAddressCollection = map?.mapObjects?.addCollection()
        shopAddressPolygonCollection = map?.mapObjects?.addCollection()
    }

    /**
     * Runs for every camera frame, not just at the end of a move, and passes only the reason and
     * the finished flag on.
     */
    override fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateSource: CameraUpdateReason, moveFinished: Boolean) {
        onCameraIdle(cameraUpdateSource, moveFinished)
    }

    private fun onCameraIdle(cameraUpdateSource: CameraUpdateReason, moveFinished: Boolean) {

        // Reports 0 on the first frame of a user gesture and 1 on any finished move. Example:
        // gesture frame one has moveFinished false and isCameraMovesNow false, so 0 is sent and
        // the flag becomes true; the following frames send nothing; the last frame sends 1.
        // Programmatic moves set the flag beforehand, so they only report 1.
        if ((cameraUpdateSource == CameraUpdateReason.GESTURES && !isCameraMovesNow) || moveFinished) {
            callBack?.onMotionAction(if (moveFinished) 1 else 0)
            centerCameraByAddresses = false
        }

        isCameraMovesNow = !moveFinished

        // The focus point, in screen pixels, is sent on every frame so the host can keep its
        // centre marker over it.
        val focusPoint = root.findViewById<MapView>(R.id.map_view).focusPoint
        focusPoint?.let {
            callBack?.onMarkerPositionReceived(Point(it.x.toInt(), it.y.toInt()))
        }

        // Runs once per finished move. A finished gesture stops the camera following the car and
        // may arm a reverse request.
        if (moveFinished && !isCameraMovesNow) {
            if (cameraUpdateSource == CameraUpdateReason.GESTURES) {
                centerCameraByCar = false

                // One address or none, or the auto flag, arms the request; with several addresses
                // and the flag off, a gesture does not change the pickup point.
                if (addressList.size <= 1 || autoEnableMovedWithReverseFlag) {
                    isMovedWithReverse = true
                }
            }

            // An armed request reports IDLE, finds the city at the camera target, and asks for a
            // reverse request there; it then disarms, so later stops without a new arm do nothing.
            if (isMovedWithReverse) {
                callBack?.onMapChangedState(STATE_IDLE)
                val cameraPosition = map?.cameraPosition

                cameraPosition?.target?.let {
                    city = detectCity?.getCity(it.latitude, it.longitude)
                    // Profile and zone updates happen only for a single address. A found city is
                    // saved to the profile, while no city deletes the tariff list; in both cases
                    // onPolygonDetect receives the result, possibly null.
                    if (!allowOutsideZone || city != null) {
                        if (addressList.size == 1) {
                            val detectedCity = city
                            if (detectedCity != null) {
                                profile?.let { profile ->
                                    profile.cityId = detectedCity.cityId
                                    profile.balanceCurrency = detectedCity.currency
                                    profileDao.setProfileCityData(profile.id, detectedCity.cityId, detectedCity.currency)
                                }
                            } else {
                                tenantDao.deleteTariffList()
                            }

                            callBack?.onPolygonDetect(city)
                        }
                    }

                    callBack?.onReverseRequest(LatLng(it.latitude, it.longitude))
                }

                isMovedWithReverse = false
            }
        }
    }

    /**
     * Returns the camera target, or 0,0 before the map exists.
     */
    override fun getMarkerCoords(): LatLng {
        if (enabeMapLog) Timber.d("$TAG getMarkerCoords")

        return map?.cameraPosition?.target?.let {
            LatLng(it.latitude, it.longitude)
        } ?: LatLng(0.0, 0.0)
    }

    /**
     * A non-null car creates the busy marker on first sight and turns on camera following. Later
     * events only move and rotate it, and the camera follows only until a user gesture clears
     * centerCameraByCar. A null car removes the marker.
     */
    override fun onCarBusyEvent(car: Car?) {
        if (enabeMapLog) Timber.d("$TAG onCarBusyEvent: $car, type: ${order.orderType}, centerCameraByCar: $centerCameraByCar, carBusyMark: $carBusyMark")

        carBusy = car

        if (car != null) {
            val point = com.yandex.mapkit.geometry.Point(car.lat, car.lon)

            if (carBusyMark == null) {
                centerCameraByCar = true
                carBusyMark = busyCarCollection?.addPlacemark(point)
            }

            val iconStyle = IconStyle()
            iconStyle.anchor = PointF(0.5f, 0.5f)
            iconStyle.rotationType = RotationType.ROTATE

            carBusyMark?.setIcon(getCarIcon(1), iconStyle)
            carBusyMark?.geometry = point
            carBusyMark?.direction = car.bearing

            if (centerCameraByCar) {
                moveCameraToAssignedCar()
            }
        } else {
            clearBusyCarMarker()
        }
    }

    // markerType: 1 - car, 2 - dock, 3 - boat
    private fun getCarIcon(markerType: Int = 1): ImageProvider {
        // Each call decodes the drawable into a new bitmap. A SHOP order always gets the courier
        // pin whatever markerType is. Otherwise, example: markerType 2 gives the dock, but if
        // AppParams.isZavolga is true it gives the boat.
        val provider : ImageProvider

        if (order.orderType == "SHOP") {
            val d = ContextCompat.getDrawable(requireActivity(), R.drawable.pin_courier)!!
            provider = ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
        }
        else {
            val iconResId = if (markerType == 3 || (AppParams.isZavolga)) {
                R.mipmap.boat
            } else if (markerType == 2) {
                R.drawable.dock
            } else {
                R.drawable.car
            }

            val d = ContextCompat.getDrawable(requireActivity(), iconResId)!!
            provider = ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
        }

        return provider
    }

    /**
     * Centres on the busy car at DEFAULT_ZOOM with north up and no tilt over one second;
     * isCameraMovesNow keeps onCameraIdle from treating the move as a gesture.
     */
    private fun moveCameraToAssignedCar() {
        if (enabeMapLog) Timber.d("$TAG moveCameraToAssignedCar")

        carBusyMark?.let {
            isCameraMovesNow = true

            map?.move(
                    CameraPosition(it.geometry, MapContoller.DEFAULT_ZOOM, 0.0f, 0.0f),
                    Animation(Animation.Type.SMOOTH, 1f)) {
                isCameraMovesNow = false
            }
        }
    }

    /**
     * Rebuilds the city lookup so later camera stops use the current tenant city list.
     */
    override fun onUpdateTenantCity() {
        if (enabeMapLog) Timber.d("$TAG onUpdateTenantCity")

        detectCity = DetectCity(tenantDao.getCityList() ?: emptyList())
    }

    /**
     * Empty addresses are ignored; any exception from the move is printed and swallowed so a bad
     * location cannot crash the caller.
     */
    override fun moveToAddress(address: Address, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean) {
        if (enabeMapLog) Timber.d("$TAG moveToAddress")

        if (!address.isAddressEmpty()) {
            try {
                moveCameraToPoint(address.location, withReverse, withAnimation, withOffset, MapContoller.DEFAULT_ZOOM)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Splits the mixed list by runtime type, ignoring any other type, replaces all three lists and
     * redraws them, so objects missing from a new list disappear.
     */
    override fun showMapObjects(objectList: List<OnMapAttachable>) {
        val boatList : MutableList<Boat> = mutableListOf()
        val carList : MutableList<Car> = mutableListOf()
        val dockList : MutableList<Dock> = mutableListOf()

        objectList.forEach {
            when(it) {
                is Boat -> boatList.add(it)
                is Car -> carList.add(it)
                is Dock -> dockList.add(it)
            }
        }

        this.boatList = boatList
        this.dockList = dockList
        this.freeCarList = carList

        redrawBoatList()
        redrawCarsList()
        redrawDockList()
    }

    private var boatList: MutableList<Boat> = mutableListOf()
    private var dockList: MutableList<Dock> = mutableListOf()
    private var freeCarList: MutableList<Car> = mutableListOf()

    /**
     * Each boat gets userData "BOAT_" plus its id and this fragment as tap listener, which is how
     * onMapObjectTap finds the boat id.
     */
    private fun redrawBoatList() {
        if (enabeMapLog) Timber.d("$TAG redrawBoatList size: '${boatList.size}'")

        clearBoatMarkers()

        boatList.forEach { boat ->
            boatCollection?.addPlacemark(boat.location.toPoint())?.let {
                val iconStyle = IconStyle()
                iconStyle.anchor = PointF(0.5f, 0.5f)
                iconStyle.rotationType = RotationType.ROTATE

                it.userData = "BOAT_" + boat.id
                it.setIcon(getCarIcon(3), iconStyle)
                it.addTapListener(this)
                it.direction = 0f

                boatObjectList.add(it)
            }
        }
    }

    /**
     * Free cars get no userData and no tap listener, so taps on them go nowhere; each is rotated
     * to its bearing around its centre.
     */
    private fun redrawCarsList() {
        if (enabeMapLog) Timber.d("$TAG redrawCarsList size: '${freeCarList.size}'")

        clearFreeCarMarkers()

        freeCarList.forEach { car ->
            carsCollection?.addPlacemark(car.location.toPoint())?.let {
                val iconStyle = IconStyle()
                iconStyle.anchor = PointF(0.5f, 0.5f)
                iconStyle.rotationType = RotationType.ROTATE

                it.setIcon(getCarIcon(1), iconStyle)
                it.direction = car.bearing

                carsObjectList.add(it)
            }
        }
    }

    /**
     * Docks use NO_ROTATION, so the icon stays upright whatever direction is set.
     */
    private fun redrawDockList() {
        if (enabeMapLog) Timber.d("$TAG redrawDockList size: '${dockList.size}'")

        clearDockMarkers()

        dockList.forEach { dock ->
            dockCollection?.addPlacemark(dock.location.toPoint())?.let {
                val iconStyle = IconStyle()
                iconStyle.anchor = PointF(0.5f, 0.5f)
                iconStyle.rotationType = RotationType.NO_ROTATION

                it.userData = "DOCK_" + dock.id
                it.setIcon(getCarIcon(2), iconStyle)
                it.addTapListener(this)
                it.direction = 0f

                docksObjectList.add(it)
            }
        }
    }

    /**
     * Durations arrive in seconds. The smallest is turned into whole minutes, rounded down, and
     * stored as nearestDuration; zero is shown as 1. Example: [400, 95] sorts to [95, 400], and 95
     * s becomes 1 minute. A list of [45] gives 0, so nearestDuration stays 0 while the pin or
     * callback shows 1.
     */
    override fun showCarsDuration(durationList: List<Int>) {
        if (enabeMapLog) Timber.d("$TAG showCarsDuration size: '${durationList.size}'")

        val sortedDurationList = durationList.sorted()
        // Returns before any drawing when the fragment is detached, since the icons need an
        // activity.
        val activity = activity ?: return

        // While a car is assigned, the first-address pin and free cars are left as they are and
        // only the stop pins below are added.
        if (order.status != "car_assigned") {
            pointListCollection?.clear()
            redrawCarsList()

            val iconStyle = IconStyle()
            iconStyle.anchor = PointF(0.5f, 1.0f)

            if (sortedDurationList.isNotEmpty()) {
                val minutes = TimeUnit.SECONDS.toMinutes(sortedDurationList[0].toLong()).toInt()
                nearestDuration = minutes

                val safeMinutes = if (minutes < 1) 1 else minutes

                // With one address, the minutes go to the host through onReceiveDurations and no
                // pin is drawn; with more, a pin at the first address shows them, or the
                // restaurant pin for SHOP.
                if (addressList.size == 1) {
                    callBack?.onReceiveDurations(safeMinutes)

                } else {
                    val provider = if (order.orderType == "SHOP") {
                        val d = activity.getDrawableCompat(R.drawable.pin_restaurant)!!
                        ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                    } else {
                        ImageProvider.fromBitmap(PointUtils.drawTextToBitmap(activity, R.drawable.pointer_empty, safeMinutes.toString(), true))
                    }

                    addressList[0].let {
                        // Unparsable or missing coordinates fall back to 0.0, so such a pin is
                        // placed at 0,0 rather than skipped.
                        val lat    = it.lat?.toDoubleOrNull() ?: 0.0
                        val lon    = it.lon?.toDoubleOrNull() ?: 0.0
                        val point = com.yandex.mapkit.geometry.Point(lat, lon)

                        pointListCollection?.addPlacemark(point)?.let { addressPlacemark ->
                            addressPlacemark.setIcon(provider, iconStyle)
                            addressObjectList.add(addressPlacemark)
                        }
                    }
                }
            } else {
                // No cars known: several addresses get a plain pointer pin at the first address,
                // and a single address makes the host show a fixed marker state labelled "A".
                nearestDuration = 0

                if (addressList.size > 1) {
                    addressList[0].let {
                        val lat    = it.lat?.toDoubleOrNull() ?: 0.0
                        val lon    = it.lon?.toDoubleOrNull() ?: 0.0
                        val point = com.yandex.mapkit.geometry.Point(lat, lon)

                        pointListCollection?.addPlacemark(point)?.let { addressPlacemark ->
                            val provider = if (order.orderType == "SHOP") {
                                val d = activity.getDrawableCompat(R.drawable.pin_restaurant)!!
                                ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                            } else {
                                val d = activity.getDrawableCompat(R.drawable.pointer)!!
                                ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                            }

                            addressPlacemark.setIcon(provider, iconStyle)
                            addressObjectList.add(addressPlacemark)
                        }
                    }
                } else {
                    callBack?.setMarkerState(Pair(true, Pair(true, "A")))
                }
            }
        }

        // Stops from index 1 are added in every status and labelled with their index, for example
        // the third address shows "2"; no icon style is passed here.
        addressList.forEachIndexed { index, it ->
            if (index != 0) {
                val lat    = it.lat?.toDoubleOrNull() ?: 0.0
                val lon    = it.lon?.toDoubleOrNull() ?: 0.0
                val point = com.yandex.mapkit.geometry.Point(lat, lon)

                pointListCollection?.addPlacemark(point)?.let { addressPlacemark ->
                    val provider = if (order.orderType == "SHOP") {
                        val d = activity.getDrawableCompat(R.drawable.pin_destination)!!
                        ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                    } else {
                        ImageProvider.fromBitmap(PointUtils.drawTextToBitmap(requireContext(), R.drawable.point_stop, index.toString(), false))
                    }

                    addressPlacemark.setIcon(provider)
                    addressObjectList.add(addressPlacemark)
                }
            }
        }
    }

    /**
     * Stores the location, arms the reverse request when asked, and moves with a 0.7 s smooth
     * animation or, with zero duration, at once. The completion lambda sends the reverse request
     * for the given coordinate if it is still armed, then clears isCameraMovesNow.
     */
    override fun showCurrentLocation(coord: LatLng, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean) {
        if (enabeMapLog) Timber.d("$TAG showCurrentLocation: $coord, centerCameraByCar: $centerCameraByCar, $centerCameraByAddresses, withReverse: $withReverse, withOffset: $withOffset")

        currentlocation = coord

        if (withReverse) isMovedWithReverse = true
        // Centring on a location brings back fitting the camera to addresses unless the camera is
        // following the assigned car.
        if (!centerCameraByCar) centerCameraByAddresses = true

        isCameraMovesNow = true

        if (withAnimation) {
            map?.move(CameraPosition(com.yandex.mapkit.geometry.Point(coord.latitude, coord.longitude), MapContoller.DEFAULT_ZOOM, 0f, 0.0f),
                Animation(Animation.Type.SMOOTH, 0.7f)) {
                if (isMovedWithReverse) {
                    callBack?.onReverseRequest(coord)
                }

                isCameraMovesNow = false
            }
        } else {
            map?.move(CameraPosition(com.yandex.mapkit.geometry.Point(coord.latitude, coord.longitude), MapContoller.DEFAULT_ZOOM, 0f, 0.0f),
                Animation(Animation.Type.LINEAR, 0f)) {
                if (isMovedWithReverse) {
                    callBack?.onReverseRequest(coord)
                }

                isCameraMovesNow = false
            }
        }
    }

    override fun showRoute(coordinates: List<LatLng>?) {
        if (enabeMapLog) Timber.d("$TAG showRoute: ${coordinates?.size}")

        // A route is drawn only for a non-empty coordinate list when the order has two or more
        // addresses; anything else removes the current route.
        if (coordinates != null && coordinates.isNotEmpty() && addressList.size > 1) {
            routeListCollection?.let { routeCollection ->

                val builder = PolylineBuilder()
                coordinates.forEach {
                    builder.append(com.yandex.mapkit.geometry.Point(it.latitude, it.longitude))
                }

                val polyline = builder.build()
                polyline?.let {
                    // The polyline goes into the route collection and is coloured with the theme
                    // accent read in onCreateView.
                    routeObject = routeCollection.addPolyline(it)
                    routeObject!!.strokeColor = accentColor
                }
            }

        } else {
            clearRoute()
        }
    }

    /**
     * Rebuilds all address pins from addressList. A lone temp address only moves the camera;
     * several addresses get pins, a possible camera move to the first one and a fit around all of
     * them. Finally the busy car marker is redrawn.
     */
    override fun onUpdatePoints(withRipple: Boolean) {
        if (enabeMapLog) Timber.d("$TAG onUpdatePoints, addressList: ${addressList.size}: ${addressList[0]}, status: ${order.status}, isActiveState: $isActiveState")

        // Creates collections when this runs before onMapReady has.
        if (pointListCollection == null) initMapCollections()

        // Pins, route and ripple are all removed first, so every call starts from an empty address
        // layer.
        clearPointsMarkers()
        clearRoute()
        stopRippleAnimation()
        pointListCollection?.clear()

        map?.let { map ->
            if (addressList.size <= 1 && (addressList.size < 1 || (order.status == "temp" && !isActiveState))) {
                // Only an address picked from autocomplete moves the camera here, over one second
                // to DEFAULT_ZOOM.
                if (addressList.size == 1 && order.status == "temp" && addressList[0].useType == "AUTOCOMPLETE") {
                    val lat    = addressList[0].lat?.toDoubleOrNull() ?: 0.0
                    val lon    = addressList[0].lon?.toDoubleOrNull() ?: 0.0
                    val point = com.yandex.mapkit.geometry.Point(lat, lon)

                    isCameraMovesNow = true

                    map.move(CameraPosition(point, MapContoller.DEFAULT_ZOOM, 0f, 0.0f),
                        Animation(Animation.Type.SMOOTH, 1f))  {
                        isCameraMovesNow = false
                    }
                }

            } else {

                addressList.forEachIndexed { index, address ->
                    try {
                        val lat    = address.lat?.toDoubleOrNull() ?: 0.0
                        val lon    = address.lon?.toDoubleOrNull() ?: 0.0
                        val point = com.yandex.mapkit.geometry.Point(lat, lon)

                        // The first address of a new order, or of an active temp order, is centred
                        // at zoom 14 keeping the current azimuth and tilt. The ripple starts here,
                        // before any pin is added in this pass, so its collection clear removes
                        // nothing drawn in this pass.
                        if (index == 0 && (order.status == "new" || (order.status == "temp" && isActiveState))) {
                            isCameraMovesNow = true

                            map.move(CameraPosition(point, 14.0f, map.cameraPosition.azimuth, map.cameraPosition.tilt),
                                Animation(Animation.Type.SMOOTH, 1f)) {
                                isCameraMovesNow = false
                            }

                            if (withRipple) showRipples(address.location)
                        }

                        val addressPlacemark = pointListCollection?.addPlacemark(point)
                        val iconStyle = IconStyle()
                        iconStyle.anchor = PointF(0.5f, 1.0f)

                        // First-address icon: with a known duration for temp orders, or always
                        // once a car is assigned, it shows the minutes, with a minimum of 1.
                        // Otherwise it gets the plain pointer. SHOP orders get the restaurant pin
                        // in both cases.
                        if (index == 0 && ((order.status == "temp" && nearestDuration > 0) || order.status == "car_assigned")) {
                            activity?.let {
                                val duration = if (nearestDuration < 1) 1 else nearestDuration
                                val provider = if (order.orderType == "SHOP") {
                                    val d = it.getDrawableCompat(R.drawable.pin_restaurant)!!
                                    ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                                } else {
                                    ImageProvider.fromBitmap(PointUtils.drawTextToBitmap(it, R.drawable.pointer_empty, duration.toString(), true))
                                }

                                addressPlacemark?.setIcon(provider, iconStyle)
                            }

                        } else if (index == 0) {
                            activity?.let {
                                val provider = if (order.orderType == "SHOP") {
                                    val d = it.getDrawableCompat(R.drawable.pin_restaurant)!!
                                    ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                                } else {
                                    val d = it.getDrawableCompat(R.drawable.pointer)!!
                                    ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                                }

                                addressPlacemark?.setIcon(provider, iconStyle)
                            }

                        } else {
                            // Later addresses get a stop icon with their index, or the destination
                            // pin for SHOP orders.
                            activity?.let {
                                val provider = if (order.orderType == "SHOP") {
                                    val d = it.getDrawableCompat(R.drawable.pin_destination)!!
                                    ImageProvider.fromBitmap(PointUtils.drawableToBitmap(d))
                                } else {
                                    ImageProvider.fromBitmap(PointUtils.drawTextToBitmap(it, R.drawable.point_stop, index.toString(), false))
                                }

                                addressPlacemark?.setIcon(provider, iconStyle)
                            }
                        }

                        addressPlacemark?.let {
                            addressObjectList.add(it)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Several addresses are fitted into view when the order is temp, or when no gesture
            // has happened since the last centring.
            if (addressList.size > 1 && ((order.status == "temp") || centerCameraByAddresses)) {
                animateCameraByAddressList()
            }

            // The busy marker is cleared and then made again at the car's position and bearing.
            // This does not turn camera following back on.
            carBusy?.let { car ->
                clearBusyCarMarker()

                if (carBusyMark == null) {
                    carBusyMark = busyCarCollection?.addPlacemark(car.toPoint())
                }

                carBusyMark?.geometry = car.toPoint()
                val iconStyle = IconStyle()
                iconStyle.anchor = PointF(0.5f, 0.5f)
                iconStyle.rotationType = RotationType.ROTATE

                carBusyMark?.setIcon(getCarIcon(1), iconStyle)
                carBusyMark?.direction = car.bearing
            }
        }
    }

    /**
     * Joins one-point bounds of every address, with unparsable coordinates counted as 0,0, and
     * adds the route's bounds when a route exists. It asks the map for a camera position that fits
     * this box and zooms out by 0.5 to leave a margin, for example fitted zoom 13.2 becomes 12.7.
     * With no addresses and no route, the camera does not move.
     */
    override fun animateCameraByAddressList() {
        if (enabeMapLog) Timber.d("$TAG animateCameraByAddressList")

        var fullBound: BoundingBox? = null

        for (address in addressList) {
            val lat    = address.lat?.toDoubleOrNull() ?: 0.0
            val lon    = address.lon?.toDoubleOrNull() ?: 0.0
            val point = com.yandex.mapkit.geometry.Point(lat, lon)

            val bound = BoundingBoxHelper.getBounds(point)

            fullBound = if (fullBound != null) {
                BoundingBoxHelper.getBounds(fullBound, bound)
            } else {
                BoundingBoxHelper.getBounds(bound)
            }
        }

        routeObject?. let { route ->
            val bound = BoundingBoxHelper.getBounds(route.geometry)
            fullBound = BoundingBoxHelper.getBounds(fullBound, bound)
        }

        fullBound?.let { bound ->
            map?. let { map ->
                val cameraPosition = map.cameraPosition(bound)

                cameraPosition?.let {
                    val finalPosition = CameraPosition(it.target, it.zoom - 0.5f, it.azimuth, it.tilt)

                    isCameraMovesNow = true

                    map.move(finalPosition,
                        Animation(Animation.Type.SMOOTH, 1f)) {
                        isCameraMovesNow = false
                    }
                }
            }
        }
    }

    /**
     * Provider pins added by drawProviderAddressMarker; the list lets
     * clearAndPrepareProviderMarkerList remove exactly these.
     */
    internal var shopAddressCollection: MapObjectCollection? = null
    private var shopAddressPolygonCollection: MapObjectCollection? = null

    internal var providerAddressList: MutableList<PlacemarkMapObject> = mutableListOf()
    /**
     * Delivery zone polygons; drawProviderAddress removes all of them before drawing new ones.
     */
    private var providerAddressPolygonList: MutableList<PolygonMapObject> = mutableListOf()

    /**
     * Clears earlier zone polygons, not markers. For each address it draws the delivery polygons
     * and, by the marker rules below, a logo pin.
     */
    override fun drawProviderAddress(provider: Provider,
                                     addressList: List<ProviderAddress>,
                                     deliveryType: String,
                                     shouldHandleDeliveryForMarkerDrawing: Boolean) {

        if (providerAddressPolygonList.isNotEmpty()) {
            providerAddressPolygonList.forEach {
                shopAddressPolygonCollection?.remove(it)
            }

            providerAddressPolygonList.clear()
        }

        // отрисовка полигонов с адресной зоной
        addressList.forEach { address ->
            val receiveTypeList = CollectionHelper.convertStringToList(address.deliveryType)
            val hasDeliveryReceive = receiveTypeList.contains("delivery")

            // Zones are drawn when no delivery type is chosen, or when "delivery" is chosen and
            // the address offers delivery (the && binds before the ||).
            if (deliveryType.isEmpty() || deliveryType == "delivery" && hasDeliveryReceive) {
                if (address.polygons.isNotEmpty()) {
                    address.polygons.forEach {
                        val pointsList = mutableListOf<com.yandex.mapkit.geometry.Point>()
                        // Each polygon string is a JSON array of [longitude, latitude] pairs, so
                        // indices are swapped: [37.6, 55.7] becomes Point(55.7, 37.6).
                        val coords = JSONArray(it.polygon)

                        if (coords.length() > 0) {
                            for (i in 0 until coords.length()) {
                                val tempJson = coords.getJSONArray(i)
                                pointsList.add(
                                    com.yandex.mapkit.geometry.Point(
                                        tempJson.getDouble(1),
                                        tempJson.getDouble(0)
                                    )
                                )
                            }
                        }

                        shopAddressPolygonCollection?.addPolygon(Polygon(LinearRing(pointsList), ArrayList<LinearRing>()))?.also { polygon ->
                            providerAddressPolygonList.add(polygon)
                            stylePolygon(polygon)
                        }
                    }
                } else {
                    Timber.w("${address.label} has no polygon")
                }
            }

            // Without delivery handling every address gets a pin. With "delivery" chosen, only
            // addresses with more than one receive type get one, so a ["delivery"]-only address
            // gets none. For any other chosen type, the address must list that type.
            if (!shouldHandleDeliveryForMarkerDrawing) {
                drawProviderAddressMarker(address, provider.logo)
            } else {
                if (deliveryType == "delivery") {
                    if (receiveTypeList.size > 1) {
                        drawProviderAddressMarker(address, provider.logo)
                    } else {
                        Timber.w("Address ${address.label} has only delivery, dont draw marker")
                    }

                } else {
                    if (receiveTypeList.contains(deliveryType)) {
                        drawProviderAddressMarker(address, provider.logo)
                    }
                }
            }
        }
    }

    /**
     * Removes every provider pin from earlier calls, then adds pins again by filter. The address
     * whose id matches addressId is drawn with zIndex 1, above the rest.
     */
    override fun clearAndPrepareProviderMarkerList(provider: Provider,
                                                   addressList: List<ProviderAddress>,
                                                   addressId: String,
                                                   showingReceiveTypeAddresses : List<String>?) {

        if (providerAddressList.isNotEmpty()) {
            providerAddressList.forEach {
                shopAddressCollection?.remove(it)
            }

            providerAddressList.clear()
        }

        val deliveryReceiveFilter = listOf("delivery")

        addressList.forEach { address ->

            val receiveTypeList = CollectionHelper.convertStringToList(address.deliveryType)

            if (showingReceiveTypeAddresses != null) {
                // A filter of exactly ["delivery"] draws every address that is not a single type,
                // or whose one type is not delivery; only delivery-only addresses are left out.
                if (showingReceiveTypeAddresses.size == 1 && showingReceiveTypeAddresses == deliveryReceiveFilter) {

                    if (receiveTypeList.size != 1 || receiveTypeList.none { showingReceiveTypeAddresses.contains(it) }) {
                        drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                    }

                } else if (receiveTypeList.size == 1 && receiveTypeList == deliveryReceiveFilter) {
                    // delivery-only address has no marker
                } else {
                    // For any other filter, a delivery-only address is left out, and the rest need
                    // at least one receive type in the filter.
                    val isIdIsExist = receiveTypeList.any { showingReceiveTypeAddresses.contains(it) }
                    if (isIdIsExist) {
                        drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                    } else {
                        Timber.w("Dont draw ${address.label} marker1")
                    }
                }
            } else {
                // With no filter, all addresses except delivery-only ones get a pin.
                if (!(receiveTypeList.size == 1 && receiveTypeList.contains("delivery"))) {
                    drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                } else {
                    Timber.w("Dont draw ${address.label} marker2")
                }
            }
        }
    }

    /**
     * Acts only when a profile is set and the point's city is missing or differs from the profile
     * city. A found city is saved to the profile; no city deletes the tariff list. onPolygonDetect
     * is called in both cases.
     */
    override fun checkIfAddressContainCurrentCity(address: com.veltalix.demorestaurant.data.model.base.Point) {
        profile?.let { profile ->
            val city = detectCity?.getCity(address.location)

            if (city == null || city.cityId != profile.cityId) {
                if (city != null) {
                    profile.cityId = city.cityId
                    profile.balanceCurrency = city.currency
                    profileDao.setProfileCityData(profile.id, city.cityId, city.currency)
                } else {
                    tenantDao.deleteTariffList()
                }

                callBack?.onPolygonDetect(city)
            }
        }
    }

    /**
     * The logo loads asynchronously through Glide tied to this fragment. The pin is added, and put
     * in providerAddressList, only when the bitmap arrives. If the load fails no pin is added,
     * since only onResourceReady adds one.
     */
    private fun drawProviderAddressMarker(address: ProviderAddress, providerLogo: String?, isChosenAddress: Boolean = false) {
        GlideApp.with(this)
            .asBitmap()
            .load(providerLogo)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val iconStyle = IconStyle()
                    iconStyle.anchor = PointF(0.5f, 1.0f)

                    shopAddressCollection?.addPlacemark(address.toPoint(), ImageProvider.fromBitmap(resource), iconStyle)?.let {
                        // The "PROVIDER_ID_" prefix is what onMapObjectTap splits on to hand the
                        // address id to the host.
                        it.userData = "PROVIDER_ID_" + address.addressId
                        it.zIndex = if (isChosenAddress) 1f else 0f
                        it.addTapListener(this@FragmentYMap)

                        providerAddressList.add(it)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Stroke and fill both come from the accent theme colour, passed to UiUtils.getColorWithAlpha
     * with 1 for the stroke and 0.4 for the fill, around a 2-pixel outline.
     */
    private fun stylePolygon(polygon: PolygonMapObject?) {
        polygon?.let {
            it.strokeWidth = 2f
            it.strokeColor = UiUtils.getColorWithAlpha(requireActivity().getColorFromAttr(R.attr.accent_bg), 1f)
            it.fillColor = UiUtils.getColorWithAlpha(requireActivity().getColorFromAttr(R.attr.accent_bg), 0.4f)
        }
    }

    /**
     * Builds a text bubble with a triangle under it from views, renders it to a bitmap and adds it
     * as a warning marker. Style 1 uses accent colours; any other value uses content colours.
     */
    override fun drawMarkerForm(location: LatLng, text: String, style: Int) {

        val relativeLayout = FrameLayout(requireContext())
        val linearLayout = LinearLayout(requireContext())

        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL

        val triangleView = TriangleView(requireActivity())

        val tvTitle = TextView(requireActivity())
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTitle.layoutParams = params
        tvTitle.text = text

        val addPadding = 8.getDp()
        tvTitle.setPadding(addPadding, addPadding, addPadding, addPadding)

        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = 6.getDp().toFloat()

        if (style == 1) {
            drawable.setColor(requireActivity().getColorFromAttr(R.attr.accent_bg))
            tvTitle.setTextColor(requireActivity().getColorFromAttr(R.attr.accent_text))
            triangleView.triangleColor = requireActivity().getColorFromAttr(R.attr.accent_bg)
        } else {
            drawable.setColor(requireActivity().getColorFromAttr(R.attr.content_bg))
            tvTitle.setTextColor(requireActivity().getColorFromAttr(R.attr.content_text))
            triangleView.triangleColor = requireActivity().getColorFromAttr(R.attr.content_bg)
        }

        tvTitle.background = drawable

        linearLayout.addView(tvTitle)
        linearLayout.addView(triangleView)

        // addView has already given the triangle default LinearLayout params, so they are not null
        // here and only their size is changed, to 20 by 12 dp.
        val lParams = triangleView.layoutParams
        lParams.height = 12.getDp()
        lParams.width = 20.getDp()

        triangleView.layoutParams = lParams

        relativeLayout.addView(linearLayout)
        val resultingMarkerBitmap = PointUtils.createDrawableFromView(requireContext(), relativeLayout)
        val markerId = ImageProvider.fromBitmap(resultingMarkerBitmap)

        val iconStyle = IconStyle()
        // Style 1 anchors at 0.9 of the image height, near the triangle tip. Other styles use 1.3,
        // which puts the anchor below the image, so the bubble stands higher above the location.
        val anchorY = if (style == 1) {
            0.9f
        } else {
            1.3f
        }
        iconStyle.anchor = PointF(0.5f, anchorY)
        iconStyle.rotationType = RotationType.ROTATE

        markerCollection?.addPlacemark(com.yandex.mapkit.geometry.Point(location.latitude, location.longitude), markerId, iconStyle)?.let {
            markerList.add(it)
        }
    }

    /**
     * Works on a copy, so markerList is not changed while it is being iterated; each marker leaves
     * both the list and the map.
     */
    override fun resetWarningMarkerList() {
        val removableItems = mutableListOf<PlacemarkMapObject>()
        removableItems.addAll(markerList)

        removableItems.forEach {
            markerList.remove(it)
            markerCollection?.remove(it)
        }
    }

    /**
     * Routes taps by the userData prefix. Example: "BOAT_17" splits into ["", "17"], so
     * onBoatClicked gets "17". Unknown prefixes do nothing, and true is returned for every tapped
     * object.
     */
    override fun onMapObjectTap(mapObject: MapObject, point: com.yandex.mapkit.geometry.Point): Boolean {
        if (mapObject.userData.toString().startsWith("PROVIDER_ID_")) {
            mapObject.userData.toString().split("PROVIDER_ID_").also {
                if (it.size > 1) {
                    callBack?.onProviderAddressClick(it[1])
                }
            }
        } else if (mapObject.userData.toString().startsWith("BOAT_")) {
            mapObject.userData.toString().split("BOAT_").also {
                if (it.size > 1) {
                    callBack?.onBoatClicked(it[1])
                }
            }

        } else if (mapObject.userData.toString().startsWith("DOCK_")) {
            mapObject.userData.toString().split("DOCK_").also {
                if (it.size > 1) {
                    callBack?.onDockClicked(it[1])
                }
            }
        }

        return true
    }

    /**
     * A 200-pixel accent circle is drawn into a 1x1 image view and shown as a view placemark at
     * the location. The animator runs 5.5 s per cycle and restarts forever. Over one cycle, scale
     * grows from about 0 to 4 (radius times 2) while alpha falls from 200 to 0.
     */
    private fun showRipples(latLng: LatLng) {
        if (enabeMapLog) Timber.d("$TAG showRipples: $latLng")

        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setSize(200, 200)
        drawable.setColor(accentColor)
        drawable.setStroke(0, 0)

        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        val imageView = AppCompatImageView(requireActivity())
        imageView.layoutParams = ViewGroup.LayoutParams(1, 1)
        imageView.setImageBitmap(bitmap)
        val viewProvider = ViewProvider(imageView, false)

        val iconStyle = IconStyle()
        iconStyle.scale = 0.001f

        pointListCollection?.let {
            // Clears every pin in the address collection before the ripple placemark is added.
            it.clear() //remove all pins

            val placemark = it.addPlacemark(com.yandex.mapkit.geometry.Point(latLng.latitude, latLng.longitude), viewProvider, iconStyle)

            val radiusHolder = PropertyValuesHolder.ofFloat("radius", 0.001f, 2f)
            val transparencyHolder = PropertyValuesHolder.ofInt("transparency", 200, 0)

            // Only one ripple animates at a time; a running one is cancelled before the new
            // animator is made.
            if (valueAnimator != null) {
                valueAnimator!!.cancel()
            }

            try {
                valueAnimator = ValueAnimator()
                valueAnimator!!.repeatCount = ValueAnimator.INFINITE
                valueAnimator!!.repeatMode = ValueAnimator.RESTART
                valueAnimator!!.setValues(radiusHolder, transparencyHolder)
                valueAnimator!!.duration = 5500
                valueAnimator!!.setEvaluator(FloatEvaluator())
                valueAnimator!!.interpolator = AccelerateDecelerateInterpolator()
                valueAnimator!!.addUpdateListener { animation ->
                    val radius = animation.getAnimatedValue("radius") as Float
                    val transparency = animation.getAnimatedValue("transparency") as Int

                    imageView.drawable.alpha = transparency
                    // The view provider is snapshotted again after each alpha change so the
                    // placemark shows the new transparency.
                    viewProvider.snapshot()

                    try {
                        val mStyle = IconStyle()
                        mStyle.scale = radius * 2
                        placemark.setView(viewProvider, mStyle)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                valueAnimator!!.start()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Walks all points for the minimum and maximum latitude and longitude; an empty list throws at
     * points[0].
     */
    private fun getBoundingBox(points: List<com.yandex.mapkit.geometry.Point>): BoundingBox {
        var minLat = points[0].latitude
        var maxLat = points[0].latitude
        var minLon = points[0].longitude
        var maxLon = points[0].longitude
        for (p in points) {
            minLat = Math.min(minLat, p.latitude)
            maxLat = Math.max(maxLat, p.latitude)
            minLon = Math.min(minLon, p.longitude)
            maxLon = Math.max(maxLon, p.longitude)
        }
        return BoundingBox(com.yandex.mapkit.geometry.Point(minLat, minLon), com.yandex.mapkit.geometry.Point(maxLat, maxLon))
    }

    /**
     * Moves to the point at the given zoom with north up over one second; only isCameraMovesNow is
     * changed, so any reverse request comes from onCameraIdle and its existing flags.
     */
    override fun moveCameraToPoint(latLng: LatLng, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean, zoom : Float) {
        if (enabeMapLog) Timber.d("$TAG moveCameraToPoint")

        isCameraMovesNow = true

        map?.move(CameraPosition(com.yandex.mapkit.geometry.Point(latLng.latitude, latLng.longitude), zoom, 0f, 0.0f),
            Animation(Animation.Type.SMOOTH, 1f)) {
            isCameraMovesNow = false
        }
    }

    /**
     * Clearing the whole collection and nulling the mark makes the next non-null onCarBusyEvent
     * create a marker and follow the car again.
     */
    private fun clearBusyCarMarker() {
        if (enabeMapLog) Timber.d("$TAG clearBusyCarMarker")

        busyCarCollection?.clear()
        carBusyMark = null
    }

    private fun clearFreeCarMarkers() {
        if (enabeMapLog) Timber.d("$TAG clearingFreeCarMarkers...")

        carsCollection?.clear()
        carsObjectList.clear()
    }

    private fun clearBoatMarkers() {
        if (enabeMapLog) Timber.d("$TAG clearingBoatMarkers...")

        boatCollection?.clear()
        boatObjectList.clear()
    }

    private fun clearDockMarkers() {
        if (enabeMapLog) Timber.d("$TAG clearingDockMarkers...")

        dockCollection?.clear()
        docksObjectList.clear()
    }

    /**
     * Also called by onUpdatePoints, so pins from showCarsDuration are lost on the next points
     * refresh.
     */
    override fun clearPointsMarkers() {
        if (enabeMapLog) Timber.d("$TAG clearingPointsMarkers...")

        pointListCollection?.clear()
        addressObjectList.clear()
    }

    private fun clearRoute() {
        if (enabeMapLog) Timber.d("$TAG clearRoute")

        // Removes every polyline in the route collection, not just routeObject.
        routeListCollection?.clear()
        routeObject = null
    }

    private fun stopRippleAnimation() {
        if (enabeMapLog) Timber.d("$TAG stoppingRippleAnimation..")

        // Cancelling stops the update listener, and with it the ripple scaling; the ripple
        // placemark stays until its collection is cleared.
        try {
            valueAnimator?.cancel()
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun setGesturesEnabled(enabled: Boolean) {
        // Only rotation gestures are switched; pan and zoom are not changed.
        map?.isRotateGesturesEnabled = enabled
    }

    override fun setMovedWithReverse(enabled: Boolean) {
        isMovedWithReverse = enabled
    }

    override fun setAutoEnableReverseFlag(enabled: Boolean) {
        autoEnableMovedWithReverseFlag = enabled
    }

    override fun setShowCurrentLocation(show: Boolean) {
        // Has no effect while the user location layer was never created, for example without
        // location permission.
        userLocationLayer?.isVisible = show
    }

    override fun setAddressList(addressList: List<Address>) {
        // Copies the list, so later changes to the caller's list do not reach the map, and
        // onMapReady's write to the first address does not reach the caller.
        this.addressList = addressList.toMutableList()
    }

    override fun setOrder(order: Order) {
        this.order = order
    }

    override fun setProfile(profile: Profile) {
        this.profile = profile
    }

    override fun setCarTime(time: Int) {
        // Takes the same minute value showCarsDuration stores, and decides whether onUpdatePoints
        // shows the first address with a time.
        this.nearestDuration = time
    }

    override fun setCurrentLocation(currentLocation: LatLng) {
        currentlocation = currentLocation
    }

    override fun setOffset(offset: Int) {
        // The offset is the pixel height hidden at the bottom, and it applies only with fewer than
        // two addresses. Example: a 1080x2000 screen with offset 800 puts the focus point at (540,
        // 600) and limits the focus area to the top 1200 pixels.
        activity?.let {
            val point = UiUtils.getScreenSize(it)
            val xPoint = point.width.toFloat()
            val yPoint = point.height.toFloat()

            if (offset > 0) {
                try {
                    if (addressList.size < 2) {
                        root.findViewById<MapView>(R.id.map_view).setFocusPoint(ScreenPoint(xPoint / 2, (yPoint - offset) / 2))
                        root.findViewById<MapView>(R.id.map_view).focusPoint

                        root.findViewById<MapView>(R.id.map_view)
                            .setFocusRect(ScreenRect(ScreenPoint(UiUtils.getStatusBarHeight(it).toFloat(), 0f), ScreenPoint(xPoint, yPoint - offset)))
                    }

                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // MapKit needs both the factory and the view started for rendering; the map language
        // follows the device locale.
        MapKitFactory.getInstance().onStart()
        root.findViewById<MapView>(R.id.map_view)?.onStart()
        I18nManagerFactory.setLocale(Locale.getDefault().language)
    }

    override fun onStop() {
        super.onStop()

        // Stops MapKit and the view together with the fragment so the map stops rendering while
        // hidden.
        MapKitFactory.getInstance().onStop()
        root.findViewById<MapView>(R.id.map_view)?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes address pins, stops the ripple animator and detaches the camera listener, so no
        // callbacks arrive after the view is gone.
        pointListCollection?.clear()

        valueAnimator?.cancel()

        map?.removeCameraListener(this)
    }

    /**
     * Converts each model to a MapKit point; the base Point version below falls back to 0.0 for
     * missing or unparsable coordinates.
     */
    private fun Car.toPoint() =
        com.yandex.mapkit.geometry.Point(lat, lon)

    private fun LatLng.toPoint() =
        com.yandex.mapkit.geometry.Point(latitude, longitude)

    private fun com.veltalix.demorestaurant.data.model.base.Point.toPoint(): com.yandex.mapkit.geometry.Point {
        // Missing or unparsable strings become 0.0, so such a point lands at 0,0 instead of
        // throwing.
        val safeTargetLat    = lat?.toDoubleOrNull() ?: 0.0
        val safeTargetLon    = lon?.toDoubleOrNull() ?: 0.0
        return com.yandex.mapkit.geometry.Point(safeTargetLat, safeTargetLon)
    }
}
