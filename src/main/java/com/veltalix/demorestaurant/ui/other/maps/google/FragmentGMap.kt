/*
 * Shows a Google map inside a fragment and draws order state on it: route pins, a route line, free
 * and busy vehicles, boats, docks, provider logo markers and delivery-zone polygons. A host
 * creates it with newInstance, passes data in through the MapContoller setters (addresses, order,
 * profile, offset, car time) and then calls the drawing methods. Events go back through
 * MapFragmentCallback. onMapReady sets up the map and its camera listeners. When the camera stops,
 * onCameraIdle finds the city under the map centre, updates the stored profile city and asks the
 * host to reverse geocode, but only while isMovedWithReverse is armed. Marker handles are kept in
 * lists so that each redraw first removes the markers it drew before, and most drawing is skipped
 * until the map is ready.
 */
package com.veltalix.demorestaurant.ui.other.maps.google

import android.Manifest
import android.animation.FloatEvaluator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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

import androidx.core.app.ActivityCompat

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.storage.dao.ProfileDao
import com.veltalix.demorestaurant.data.storage.dao.TenantDao
import com.veltalix.demorestaurant.ui.other.maps.MapFactory
import com.veltalix.demorestaurant.ui.other.maps.MapContoller
import com.veltalix.demorestaurant.ui.other.maps.utils.PointUtils
import com.veltalix.demorestaurant.ui.view.TriangleView
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.MediaTools
import com.veltalix.demorestaurant.util.createBitmapWithBorder
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.dp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Serves as the map fragment, as the MapContoller the host talks to, and as its own map-ready,
 * polygon-click and marker-click listener. The secondary constructor stores its options in plain
 * fields, not in fragment arguments. An instance built through the no-argument constructor
 * therefore keeps the defaults: type 1, zero offset, null callback, inactive state.
 */
class FragmentGMap() : SupportMapFragment(), MapContoller, OnMapReadyCallback, GoogleMap.OnPolygonClickListener,
    GoogleMap.OnMarkerClickListener {

    //region Объявление переменных
    private val TAG = javaClass.simpleName
    /**
     * Null until onMapReady. Every map call below goes through it null-safely, so a drawing call
     * made before the map is ready draws nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Busy-car marker. onCarBusyEvent creates it for the first non-null car and moves it on later
     * calls. onUpdatePoints rebuilds it after redrawing the pins, and clearBusyCarMarker removes
     * it and nulls it.
     */
    private var carMarker: Marker? = null
    /**
     * Pickup pin that shows the minutes to the nearest car, drawn by onUpdatePoints. It is also
     * added to points, so clearPointsMarkers removes it together with the other pins.
     */
    private var timeMarker: Marker? = null
    /**
     * Set only when the busy-car marker is first created, and cleared by any move the user starts
     * with a gesture. While it is true, showCurrentLocation leaves centerCameraByAddresses
     * unchanged.
     */
    private var centerCameraByCar: Boolean = false
    private var contentView: View? = null
    /**
     * Map style read once in onMapReady: 2 is hybrid, 4 and 5 use a tile overlay on an empty base
     * map, and any other value gives the normal map.
     */
    private var type = 1
    private var isAnchorEnabled = true
    /**
     * When true, onUpdatePoints fits the camera to the point markers. showCurrentLocation sets it
     * while the car is not being followed, and every camera idle clears it.
     */
    private var centerCameraByAddresses: Boolean = true
    /**
     * Gate for onCameraIdle. Only while it is true does an idle report STATE_IDLE, detect the city
     * and request a reverse geocode, and that idle then sets it back to false. Gestures,
     * setMovedWithReverse and camera moves requested with withReverse set it to true again.
     */
    private var isMovedWithReverse: Boolean = true

    /**
     * Assigned only in showRoute, when the coordinate list is non-empty and there is more than one
     * address.
     */
    private lateinit var routeOptions: PolylineOptions
    private var route: Polyline? = null

    /**
     * When true, onMapReady does not centre on the current location.
     */
    private var isActiveState = false
    /**
     * Read by onCameraIdle. When false, a camera stop outside every zone is reported as a null
     * city and the tariff list is deleted. When true, only stops over a detected city are
     * reported.
     */
    private var allowOutsideZone = false
    /**
     * When true, a gesture re-arms reverse geocoding even when there are several addresses. With
     * zero or one address a gesture re-arms it whatever this flag holds.
     */
    private var autoEnableMovedWithReverseFlag: Boolean = true

    /**
     * Replaced through setOrder. Its status ("temp", "new", "car_assigned") and its orderType
     * ("SHOP") decide which pins and icons the drawing methods use.
     */
    private var order = Order("temp")
    private var profile: Profile? = null
    private var city: City? = null

    /**
     * Route addresses set through setAddressList. Index 0 is the pickup point, and later entries
     * are stops labelled with their index. Many branches behave differently for one address than
     * for more than one.
     */
    private var addressList: MutableList<Address> = ArrayList()
    /**
     * Handles of the markers drawn for boats, free cars and docks. The matching redraw method
     * removes them before it adds new ones.
     */
    private val boats: MutableList<Marker> = ArrayList()
    private val cars: MutableList<Marker> = ArrayList()
    private val docks: MutableList<Marker> = ArrayList()
    /**
     * Also the set of markers the camera is fitted to in onUpdatePoints.
     */
    private val points: MutableList<Marker> = ArrayList() // подача, промежуточные точки, финальная точка
    /**
     * Built from the tenant city list in onCreate and rebuilt in onUpdateTenantCity. It maps a
     * coordinate to a City, or to null outside every zone.
     */
    private var detectCity: DetectCity? = null
    private var dockList: MutableList<Dock> = mutableListOf()
    private var boatList: MutableList<Boat> = mutableListOf()
    private var freeCarList: MutableList<Car> = mutableListOf()

    /**
     * Bubble markers added by drawMarkerForm and taken off the map by resetWarningMarkerList.
     */
    private var markerList: MutableList<Marker> = ArrayList()
    /**
     * Provider logo markers tagged PROVIDER_ID_<addressId>. onMarkerClick matches clicked markers
     * against this list.
     */
    internal val providerAddressList: MutableList<Marker> = ArrayList() // Маркеры доставки,
    /**
     * Delivery-zone polygons. drawProviderAddress removes them all and then redraws them.
     */
    private val providerAddressPolygonList: MutableList<Polygon> = ArrayList()

    /**
     * Minutes to the nearest car, set from showCarsDuration or setCarTime. Zero means no car is
     * known, and onUpdatePoints then skips the time pin for a "temp" order.
     */
    private var nearestDuration: Int = 0
    /**
     * Bottom map padding in pixels. It is applied in onMapReady and again whenever setOffset runs
     * on a ready map.
     */
    private var mapOffset: Int = 0
    /**
     * Last known position. If it is still null when onMapReady runs, it is filled from a tenant
     * city or from the AppConstants default coordinates.
     */
    private var currentlocation: LatLng? = null

    // region Анимация
    private var valueAnimator: ValueAnimator? = null
    /**
     * Ground overlay that valueAnimator resizes and fades on each frame. stopRippleAnimation
     * removes it and cancels the animator.
     */
    private var circle: GroundOverlay? = null
    //endregion

    // koin
    private val tenantDao: TenantDao by inject()
    /**
     * Koin resolves the DAOs and the preferences lazily on first use, so they are available from
     * onCreate onward.
     */
    private val profileDao: ProfileDao by inject()
    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * Receives all map events. Each call site uses a safe call, so while it is null the events are
     * dropped.
     */
    internal var callBack: MapFactory.MapFragmentCallback? = null
    //endregion

    constructor(
        callBack: MapFactory.MapFragmentCallback,
        type: Int,
        offset: Int,
        activeState: Boolean,
        allowOutsideZone: Boolean
    ) : this() {
        isActiveState = activeState
        this.allowOutsideZone = allowOutsideZone
        this.callBack = callBack
        mapOffset = offset
        this.type = type
    }

    companion object {
        fun newInstance(
            callBack: MapFactory.MapFragmentCallback,
            type: Int, offset: Int, activeState: Boolean, allowOutsideZone: Boolean
        ): FragmentGMap { // TODO как-то можно сюда запихнуть все конструкторы map фабрики
            return FragmentGMap(callBack, type, offset, activeState, allowOutsideZone)
        }

        /**
         * STATE_START is reported when the map becomes ready and whenever a camera move starts.
         * STATE_IDLE is reported when the camera stops after a move with reverse geocoding armed.
         */
        const val STATE_START = 1
        const val STATE_IDLE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view is created, so the city detector and the profile exist before
        // getMapAsync can call onMapReady. A null city list gives a detector with no cities.
        detectCity = DetectCity(tenantDao.getCityList() ?: mutableListOf())
        profile = profileDao.getProfile()
    }

    override fun onDestroyView() {
        // Cancels the ripple animator, which repeats without end, and removes its overlay before
        // the map view is torn down.
        stopRippleAnimation()
        super.onDestroyView()
    }

    //region Подготовка View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registers this fragment as the OnMapReadyCallback. onMapReady arrives later,
        // asynchronously, once the map exists.
        getMapAsync(this)
        // изменить тут для определния движения
        var previousAction = 1
        contentView = super.onCreateView(inflater, container, savedInstanceState)
        // Wraps the map view in TouchableWrapper so that touch actions can be observed, and
        // returns the wrapper as the fragment's view. previousAction holds back repeats: starting
        // from 1, the actions 1,2,2,1 produce only the callbacks 2 and 1.
        return TouchableWrapper(requireActivity(), object : TouchableWrapper.MotionCallback {
            override fun onAction(action: Int) {
                if (previousAction != action) {
                    previousAction = action
                    callBack?.onMotionAction(action)
                }
            }
        }).also { it.addView(contentView) }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map is stored before the host's onMapReady runs, so drawing calls the host makes
        // from that callback already reach the map.
        this.googleMap = googleMap
        this.callBack?.onMapReady()
        this.callBack?.onMapChangedState(STATE_START)
        googleMap.let {
            when (type) {
                // Types 4 and 5 hide the base map and draw tiles through CustomTileProvider from a
                // URL template. Type 4 uses the first template and type 5 the second.
                4, 5 -> {
                    it.mapType = GoogleMap.MAP_TYPE_NONE

                    val tileProvider = if (type == 4) {
                        "https://tile0.maps.2gis.com/tiles?x={x}&y={y}&z={z}&v=1"
                    } else {
                        "https://a.tile.openstreetmap.org/{z}/{x}/{y}.png"
                    }

                    googleMap.addTileOverlay(
                        TileOverlayOptions()
                            .tileProvider(MapFactory.CustomTileProvider(tileProvider))
                    )
                }
                2 -> it.mapType = GoogleMap.MAP_TYPE_HYBRID
                else -> it.mapType = GoogleMap.MAP_TYPE_NORMAL
            }

            // Bottom padding moves the visible centre and the map controls up by mapOffset pixels.
            it.setPadding(0, 0, 0, mapOffset)
            it.uiSettings.isZoomControlsEnabled = false

            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isRotateGesturesEnabled = false

            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                it.isMyLocationEnabled = false
            }

            // Отлавливание изменения положения карты
            it.setOnCameraIdleListener {
                // Every camera stop goes to onCameraIdle, which itself checks isMovedWithReverse.
                onCameraIdle()
            }

            // Every move start reports STATE_START, but only moves started by a gesture stop car
            // following and may re-arm reverse geocoding. Example: with three addresses and
            // autoEnableMovedWithReverseFlag false, a drag stops following the car but leaves
            // isMovedWithReverse as it was.
            it.setOnCameraMoveStartedListener { reason ->
                when (reason) {
                    GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                        centerCameraByCar = false
                        if (addressList.size <= 1 || autoEnableMovedWithReverseFlag) {
                            isMovedWithReverse = true
                        }
                    }
                }
                this@FragmentGMap.callBack?.onMapChangedState(STATE_START)
            }
            it.setOnMarkerClickListener(this@FragmentGMap)
        }

        // Picks the starting position. If no location was set yet, a city is chosen; otherwise the
        // existing location is checked against the zones.
        val location = currentlocation
        if (location == null) {
            // If the saved first screen is "shop", the profile's city is used, otherwise the first
            // tenant city. When no city is found, the AppConstants default coordinates are used.
            val city = if (preferencesHelper.getText("PREF_FIRST_SCREEN") == "shop") {
                tenantDao.getCity(profileDao.getProfile().cityId) // TODO потенциально опасно при единственной зоне
            } else {
                tenantDao.getFirstCity()
            }

            currentlocation = city?.let {
                LatLng(
                    it.lat,
                    it.lon
                )
            } ?: run {
                LatLng(AppConstants.DEFAULT_LAT, AppConstants.DEFAULT_LON)
            }
        } else if (addressList.isNotEmpty()) { // TODO не надо пытаться что-то читать пока не прочитаем тенанта
            detectCity?.let { detector ->
                city = detector.getCity(location)
                city?.let { detected ->
                    addressList[0].location = location
                    profile?.run {
                        cityId = detected.cityId
                        balanceCurrency = detected.currency
                        profileDao.setProfileCityData(id, detected.cityId, detected.currency)
                    }

                    this@FragmentGMap.callBack?.onPolygonDetect(city)
                }
            }
        }

        // Центровка на текущем местоположении
        if (!isActiveState) {
            // Passing withReverse false leaves isMovedWithReverse as it is. This call also sets
            // centerCameraByAddresses unless the car is being followed.
            currentlocation?.let { showCurrentLocation(it, withReverse = false, withAnimation = false, withOffset = true) }
        }

        // Отрисовка начальной или текущей точки
        if (order.status == "temp" && addressList.size > 1) {
            // Addresses may have been set before the map was ready, so a draft order with a route
            // draws its pins here without a ripple.
            onUpdatePoints(false)
        }
    }

    /**
     * фокусировка камеры на автомобиле
     */
    private fun moveCameraToAssignedCar() {
        // Zooms to DEFAULT_ZOOM on the current position of the busy-car marker.
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                carMarker?.position,
                MapContoller.DEFAULT_ZOOM
            )
        )
    }

    /**
     * метод перемещения камеры к адресу
     *
     *@param address - адрес, к которому переходим
     *
     *@param withReverse - признак необходимости выполнения обратного геокодирования
     *
     *@param withAnimation - **true** - с анимацией, **false** - без анимации
     *
     *@param withOffset - **true** - с учетом смещения, **false** - без учета смещения
     */
    override fun moveToAddress(
        address: Address,
        withReverse: Boolean,
        withAnimation: Boolean,
        withOffset: Boolean
    ) {
        // Empty addresses are ignored. Exceptions from the camera call are printed, not thrown on.
        // zoom is left out here, so the interface method's default value applies.
        if (!address.isAddressEmpty()) {
            try {
                moveCameraToPoint(address.location, withReverse, withAnimation, withOffset)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * метод перемещения камеры к точке
     *
     * @param latLng - позиция точки, к которой необходимо переместить камеру
     *
     * @param withReverse - признак необходимости выполнения обратного геокодирования
     *
     * @param withAnimation - **true** - с анимацией, **false** - без анимации
     *
     * @param withOffset - **true** - с учетом смещения, **false** - без учета смещения
     */
    override fun moveCameraToPoint(
        latLng: LatLng,
        withReverse: Boolean,
        withAnimation: Boolean,
        withOffset: Boolean,
        zoom: Float
    ) {
        // withReverse can only set the flag to true, so a reverse request that is still pending
        // survives a move made without it.
        if (withReverse) isMovedWithReverse = true // to be sure

        // todo check bot if(withOffset)...
        googleMap?.apply {
            if (withAnimation) {
                animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            } else {
                moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
            }
        }
    }

    /**
     * The first non-null car creates the marker and starts car following. Later cars move and
     * rotate the same marker. A null car removes it. The camera is not moved here.
     */
    override fun onCarBusyEvent(car: Car?) {
        Timber.d("onCarBusyEvent car: $car, centerCameraByCar: $centerCameraByCar, carMarker: $carMarker")

        googleMap?.let { googleMap ->
            if (car != null) {
                if (carMarker == null) {
                    carMarker = googleMap.addMarker(
                        MarkerOptions()
                            .position(LatLng(car.lat, car.lon))
                            .anchor(0.5f, 0.5f)
                            .icon(getCarIcon())
                    )

                    // Following starts only when the marker is created, not when it is moved.
                    centerCameraByCar = true
                } else {
                    carMarker?.position = LatLng(car.lat, car.lon)
                }
                // The car's bearing becomes the marker rotation. The marker is anchored at its
                // centre, so it turns in place.
                carMarker?.rotation = car.bearing
            } else {
                clearBusyCarMarker()
            }
        }
    }
    //endregion


    /**
     * Обновить список городов для детекта
     */
    override fun onUpdateTenantCity() {
        // Rebuilds the detector so that later zone checks use the current tenant cities.
        detectCity = DetectCity(tenantDao.getCityList() ?: mutableListOf())
    }

    /**
     * Отрисовывает маркеры объектов их списка [objectList] (машины, пароходы или причалы)
     * @param objectList - список объектов для отображения, может содержать машины, пароходы или причалы
     */
    //TODO возможна оптимизация
    override fun showMapObjects(objectList: List<OnMapAttachable>) {
        // Splits the mixed list by runtime type and ignores objects of any other type. All three
        // stored lists are replaced, so an empty input clears the boat, free-car and dock layers.
        val boatsList = mutableListOf<Boat>()
        val carsList = mutableListOf<Car>()
        val dockList = mutableListOf<Dock>()

        objectList.forEach {
            when (it) {
                is Boat -> {
                    boatsList.add(it)
                }

                is Car -> {
                    carsList.add(it)
                }

                is Dock -> {
                    dockList.add(it)
                }
            }
        }

        boatList = boatsList.toMutableList()
        this.dockList = dockList.toMutableList()
        freeCarList = carsList.toMutableList()

        // Each redraw removes that layer's previous markers before drawing the new list.
        redrawBoatList()
        redrawCarsList()
        redrawDockList()
    }

    /**
     * One boat-icon marker per boat, tagged BOAT_<id> so that onMarkerClick can pass the id to the
     * host.
     */
    private fun redrawBoatList() {
        clearBoatMarkers()

        googleMap?.let { final ->
            boatList.forEach {
                final.addMarker(
                    MarkerOptions().position(it.location).anchor(0.5f, 0.5f).rotation(0f).icon(
                        getCarIcon(3)
                    )
                ).apply { tag = "BOAT_${it.id}" }.also { boats.add(it) }
            }
        }
    }

    /**
     * Free cars are rotated to their bearing and left untagged. A click on one falls through to
     * the provider-list lookup in onMarkerClick, which finds nothing.
     */
    private fun redrawCarsList() {
        clearFreeCarMarkers()

        googleMap?.let { final ->
            freeCarList.forEach {
                final.addMarker(
                    MarkerOptions().position(LatLng(it.lat, it.lon)).anchor(0.5f, 0.5f).rotation(it.bearing).icon(
                        getCarIcon(
                            1
                        )
                    )
                ).also { cars.add(it) }
            }
        }
    }

    /**
     * Docks use icon type 2 and the tag DOCK_<id>, which onMarkerClick sends to onDockClicked.
     */
    private fun redrawDockList() {
        clearDocksMarkers()

        googleMap?.let { final ->
            dockList.forEach {
                final.addMarker(
                    MarkerOptions().position(it.location).anchor(0.5f, 0.5f).rotation(0f).icon(
                        getCarIcon(
                            2
                        )
                    )
                ).apply { tag = "DOCK_${it.id}" }.also { boats.add(it) }
            }
        }
    }

    /**
     *
     * Отрисовывает маркеры подачи. Выбирается ближайший маркер подачи, расчитываем время до подачи
     * @param durationList - список с временами подачи
     */
    override fun showCarsDuration(durationList: List<Int>) {
        // Sorted ascending, so data[0] is the shortest duration, read as seconds.
        val data: List<Int> = durationList.sortedBy {
            it
        }

        // тут могут быть баги т.к. стираются все значения после подачи и надо проверить,
        // что изменились тарифы, если мы в настройках ( или сменился заказ)
        googleMap?.let { final ->
            if (order.status != "car_assigned") {
                // Skipped entirely once a car is assigned. Otherwise every point marker is dropped
                // and the free cars are redrawn before the new pins are added.
                clearPointsMarkers()
                redrawCarsList()

                // Когда данные приходят, первый элемент списка это минимальное
                if (data.isNotEmpty()) {
                    // Вывод времени до ближайшей машины
                    nearestDuration = TimeUnit.SECONDS.toMinutes(data[0].toLong()).toInt()
                    // Seconds become whole minutes, rounded down, with a floor of 1. Example: 45 s
                    // gives 0 min, shown as 1; 150 s gives 2.
                    val minDuration = if (nearestDuration < 1) 1 else nearestDuration
                    // With one address, the minutes go to the host and no pin is drawn. With more,
                    // the pickup gets a restaurant pin for SHOP orders and a pointer showing the
                    // minutes for other orders.
                    if(addressList.size == 1) {
                        callBack?.onReceiveDurations(minDuration)
                    } else {
                        val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                            MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_restaurant)
                        }
                        else {
                            BitmapDescriptorFactory.fromBitmap(
                                PointUtils.drawTextToBitmap(
                                    requireContext(),
                                    R.drawable.pointer_empty,
                                    minDuration.toString(),
                                    true
                                )
                            )
                        }

                        points.add(
                            final.addMarker(
                                MarkerOptions().position(addressList[0].location).anchor(
                                    0.5f, 1.0f
                                ).icon(finalMarker)
                            )
                        )
                    }
                } else { // Если машин нет
                    // No durations resets nearestDuration to 0. With a route, a plain pickup pin
                    // is drawn; with a single address, the host gets setMarkerState with the pair
                    // shown.
                    nearestDuration = 0
                    if (addressList.size > 1) {

                        val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                            MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_restaurant)
                        } else {
                            MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pointer)
                        }

                        points.add(
                            final.addMarker(
                                MarkerOptions()
                                    .position(addressList[0].location)
                                    .anchor(0.5f, 1.0f)
                                    .icon(finalMarker)
                            )
                        )
                    }
                    else callBack?.setMarkerState(Pair(true, Pair(true, "A")))
                }

                // для всей дистанции кроме пина первой
                addressList.forEachIndexed { index, address ->
                    if (index != 0) {
                        // Stops after the pickup are labelled with their index. Addresses [A, B,
                        // C] give pins "1" at B and "2" at C. SHOP orders get a destination pin
                        // instead.
                        val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                            MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_destination)
                        } else {
                            BitmapDescriptorFactory.fromBitmap(
                                PointUtils.drawTextToBitmap(
                                    requireContext(),
                                    R.drawable.point_stop,
                                    index.toString(),
                                    false
                                )
                            )
                        }
                        points.add(
                            final.addMarker(
                                MarkerOptions()
                                    .position(address.location)
                                    .icon(finalMarker)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Позиция маркера не изменяется в зависимости от карты
     * return LatLng - центр карты
     */
    override fun getMarkerCoords(): LatLng {
        // Returns the camera target, which is the centre pin's position, or (0, 0) before the map
        // is ready.
        googleMap?.let {
            return it.cameraPosition.target
        }
        return LatLng(0.0, 0.0)
    }

    /**
     * A null list is ignored and an empty list removes the route. A non-empty list draws a 6-pixel
     * polyline in the accent colour, but only when there is more than one address.
     */
    override fun showRoute(coordinates: List<LatLng>?) {
        Timber.d("showRoute: ${coordinates?.size}, addressList: ${addressList.size}")

        coordinates?.let { list ->
            if (list.isNotEmpty()) {
                googleMap?.let { final ->

                    if (addressList.size > 1) {
                        routeOptions =
                            PolylineOptions().width(6f).color(activity?.let {
                                it.getColorFromAttr(R.attr.accent_bg)
                            } ?: R.color.textColorBlack)

                        coordinates.forEach {
                            routeOptions.add(it)
                        }

                        route = final.addPolyline(routeOptions)
                    }
                }
            } else {
                clearRoute()
            }
        }
    }

    /**
     * Stores the coordinate as currentlocation and moves to it at DEFAULT_ZOOM, with or without
     * animation.
     */
    override fun showCurrentLocation(
        coord: LatLng, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean
    ) {
        currentlocation = coord
        Timber.d("$TAG showCurrentLocation: $coord, centerCameraByCar: $centerCameraByCar, $centerCameraByAddresses, withReverse: $withReverse, withOffset: $withOffset")

        if (withReverse) isMovedWithReverse = true

        // While the car is not followed, the next onUpdatePoints will fit the camera to the pins.
        if (!centerCameraByCar) {
            centerCameraByAddresses = true
        }

        // todo check bot if(withOffset)...
        googleMap?.let {
            if (withAnimation) {
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, MapContoller.DEFAULT_ZOOM))
            } else {
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(coord, MapContoller.DEFAULT_ZOOM))
            }
        }
    }

    /**
     * Rebuilds every route pin. The time marker, pins, route and ripple are cleared first so that
     * nothing is drawn twice.
     */
    override fun onUpdatePoints(withRipple: Boolean) {
        googleMap?.let { final ->
            clearTimeMarker()
            clearPointsMarkers()
            clearRoute()
            stopRippleAnimation()

            // Отрисовка активной точки
            if (addressList.size > 1 || (addressList.size >= 1 && order.status != "temp")) {
                // Runs for two or more addresses, or for one address on an order that is not
                // "temp". The time pin condition reads as ("temp" and nearestDuration > 0) or
                // "car_assigned", because && binds tighter than ||.
                addressList.forEachIndexed { index, address ->
                    try {

                        // region Перемещение камеры к стартовой точке
                        if (index == 0 && order.status == "new") {
                            // A "new" order zooms to level 14 on the pickup point.
                            final.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    address.location,
                                    14f
                                )
                            )
                        }
                        //endregion

                        if (index == 0 && (order.status == "temp" && nearestDuration > 0 ||
                            order.status == "car_assigned")) {
                            // Вывод времени до ближайшей машины
                            val minDuration =
                                if (nearestDuration < 1) "1" else nearestDuration.toString()
                            // For a "temp" order the time shown is at least "1". SHOP orders show
                            // the restaurant pin without a time.
                            val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                                MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_restaurant)
                            } else {
                                BitmapDescriptorFactory.fromBitmap(
                                    PointUtils.drawTextToBitmap(
                                        requireContext(),
                                        R.drawable.pointer_empty,
                                        minDuration,
                                        true
                                    )
                                )
                            }

                            timeMarker = final.addMarker(
                                MarkerOptions()
                                    .position(address.location)
                                    .anchor(0.5f, 1.0f)
                                    .icon(finalMarker)
                            )

                            // The time pin is also kept in points so that clearing and camera
                            // fitting include it.
                            timeMarker?.let {
                                points.add(it)
                            }
                        } else {
                            if (index == 0) {
                                val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                                    MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_restaurant)
                                } else {
                                    MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pointer)
                                }

                                points.add(
                                    final.addMarker(
                                        MarkerOptions()
                                            .position(address.location)
                                            .anchor(0.5f, 1.0f)
                                            .icon(finalMarker)
                                    )
                                )

                            } else {
                                val finalMarker: BitmapDescriptor? = if (order.orderType == "SHOP") {
                                    MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_destination) // Todo разобраться что не так
                                } else {
                                    BitmapDescriptorFactory.fromBitmap(
                                        PointUtils.drawTextToBitmap(
                                            requireContext(),
                                            R.drawable.point_stop, index.toString(), false
                                        )
                                    )
                                }

                                points.add(
                                    final.addMarker(
                                        MarkerOptions()
                                            .position(address.location)
                                            .icon(finalMarker)
                                    )
                                )
                            }
                        }

                        // The ripple appears only on the pickup of a "new" order, and only when
                        // the caller asks for it.
                        if (index == 0 && order.status == "new" && withRipple) {
                            showRipples(address.location)
                        }
                    } catch (nfe: NumberFormatException) {
                        // Only a NumberFormatException is caught: that address is skipped and the
                        // loop goes on. Any other exception leaves the method.
                        nfe.printStackTrace()
                    }
                }
            } else if (addressList.size == 1 && order.status == "temp" &&
                addressList[0].useType == "AUTOCOMPLETE") {
                // A single picked address on a draft order gets a camera move only, with no pin.
                final.animateCamera(CameraUpdateFactory.newLatLngZoom(addressList[0].location, MapContoller.DEFAULT_ZOOM))
            }

            // Reads as (route of 2+ on a draft order) or centerCameraByAddresses.
            if (addressList.size > 1 && order.status == "temp" || centerCameraByAddresses) {
                animateCameraByMarkers(points)
            }

            // Перерисовка машины
            carMarker?.let { marker ->
                clearBusyCarMarker()

                // The busy-car marker is rebuilt from its own position and rotation, so its icon
                // follows the current order.orderType.
                carMarker = final.addMarker(
                    MarkerOptions()
                        .position(LatLng(marker.position.latitude, marker.position.longitude))
                        .anchor(0.5f, 0.5f)
                        .rotation(marker.rotation)
                        .icon(getCarIcon())
                )
            }
        }
    }

    /**
     * SHOP orders get the courier pin whatever iconType is. Otherwise, iconType 3 or
     * AppParams.isZavolga gives a boat, 2 gives a dock and anything else a car. The !! throws if
     * MediaTools returns null.
     */
    private fun getCarIcon(iconType: Int = 1): BitmapDescriptor {
        return if(order.orderType == "SHOP") {
            MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.pin_courier)!!
        } else {
            when {
                iconType == 3 || AppParams.isZavolga -> MediaTools.bitmapDescriptorFromVector(requireActivity(),
                    R.mipmap.boat)!!
                iconType == 2 -> MediaTools.bitmapDescriptorFromVector(requireActivity(),
                    R.drawable.dock)!!
                else -> MediaTools.bitmapDescriptorFromVector(requireActivity(), R.drawable.car)!!
            }
        }
    }

    /**
     * Builds a bubble, rendered to a bitmap through PointUtils.createDrawableFromView: a padded
     * text view on a rounded rectangle above a small triangle. Style 1 uses the accent colours and
     * any other style uses the content colours.
     */
    override fun drawMarkerForm(location: LatLng, text: String, style: Int) {
        val frameLayout = FrameLayout(requireContext())
        val baseLayout = LinearLayout(requireContext())
        baseLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        baseLayout.orientation = LinearLayout.VERTICAL
        baseLayout.gravity = Gravity.CENTER_HORIZONTAL

        val triangle = TriangleView(requireActivity())
        val tw = TextView(requireActivity())
        tw.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tw.text = text
        tw.setPadding(8.dp, 8.dp, 8.dp, 8.dp)

        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = 6.dp.toFloat()

        if (style == 1) {
            shape.setColor(requireActivity().getColorFromAttr(R.attr.accent_bg))
            tw.setTextColor(requireActivity().getColorFromAttr(R.attr.accent_text)) // TODO переделать что перемещение обновлял
            triangle.triangleColor = requireActivity().getColorFromAttr(R.attr.accent_bg)
        } else {
            shape.setColor(requireActivity().getColorFromAttr(R.attr.content_bg))
            tw.setTextColor(requireActivity().getColorFromAttr(R.attr.content_text))
            triangle.triangleColor = requireActivity().getColorFromAttr(R.attr.content_bg)
        }

        tw.background = shape
        baseLayout.addView(tw)
        baseLayout.addView(triangle)

        // The triangle's layout params are read only after addView, because a view created in code
        // has no params until a parent assigns them.
        val params = triangle.layoutParams
        params.height = 12.dp
        params.width = 20.dp
        triangle.layoutParams = params

        frameLayout.addView(baseLayout)

        // An anchor above 1.0 lifts the bubble above the point. With a 100 px tall bitmap, 1.3
        // puts the bottom edge 30 px above the location.
        val markerOffset = if (style == 1) 1.0f else 1.3f
        val marker = MarkerOptions().position(location).
            icon(BitmapDescriptorFactory.fromBitmap(PointUtils.createDrawableFromView(
                requireContext(), frameLayout))).
            anchor(0.5f, markerOffset)

        val formMarker  = googleMap?.addMarker(marker)

        formMarker?.let {
            markerList.add(it)
        }
    }

    /**
     * Removes each bubble marker from the map while iterating over a copy of markerList.
     */
    override fun resetWarningMarkerList() {
        if (markerList.isNotEmpty()) {
            val list = ArrayList<Marker>()
            list.addAll(markerList)

            for (marker in list) {
                marker.remove()
            }
        }
    }

    /**
     * Routes a click by its tag prefix. Example: the tag "BOAT_17" calls onBoatClicked("17").
     * Returning true consumes the click, so the map applies no default centring or info window.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.also {
            if(it.tag != null) {
                val id = it.tag.toString()

                when {
                    id.startsWith("BOAT_") -> {
                        // split returns the text after the prefix as element 1.
                        callBack?.onBoatClicked(id.split("BOAT_")[1])
                    }

                    id.startsWith("DOCK_") -> {
                        callBack?.onDockClicked(id.split("DOCK_")[1])
                    }

                    id.startsWith("PROVIDER_ID_") -> {
                        val index = providerAddressList.indexOf(it)

                        if (index != -1) {
                            callBack?.onProviderAddressClick(providerAddressList[index].tag.toString().split("PROVIDER_ID_")[1])
                        }
                    }
                }

            } else {
                // Untagged markers are looked up in the provider list; markers not found there are
                // ignored.
                val index = providerAddressList.indexOf(it)

                if (index != -1) {
                    callBack?.onProviderAddressClick(providerAddressList[index].tag.toString().split("PROVIDER_ID_")[1])
                }
            }
        }

        return true
    }

    override fun onPolygonClick(polygon: Polygon?) {
        when (polygon?.tag?.toString() ?: "") {
            "alpha" -> {
            }
            "beta" -> {
            }
        }
    }

    /**
     * Accent-coloured stroke at full opacity, 8 pixels wide, with a fill at 40% alpha.
     */
    private fun stylePolygon(polygon: Polygon) {
        polygon.strokeWidth = 8f

        polygon.strokeColor = UiUtils.getColorWithAlpha(requireActivity().getColorFromAttr(R.attr.accent_bg), 1.0f)

        polygon.fillColor = UiUtils.getColorWithAlpha(requireActivity().getColorFromAttr(R.attr.accent_bg), 0.4f)
    }

    /**
     * <p>Отрисовка пульсации в текущей позиции</p>
     */
    private fun showRipples(location: LatLng) {
        // Draws a 500×500 oval in the accent colour into a bitmap and lays it on the map as a
        // ground overlay 600 m wide. The animator then grows it from 0 to 600 m and fades it over
        // 5 s, repeating without end.
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.setSize(500, 500)
        shape.setColor(requireActivity().getColorFromAttr(R.attr.accent_bg))
        shape.setStroke(0, Color.TRANSPARENT)
        val bitmap = Bitmap.createBitmap(
            shape.intrinsicWidth,
            shape.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds must be set before drawing, or the drawable draws into an empty rectangle.
        shape.setBounds(0, 0, canvas.width, canvas.height)
        shape.draw(canvas)

        googleMap?.run {
            circle = addGroundOverlay(
                GroundOverlayOptions()
                    .position(location, 600f)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))
            )
            val radius = PropertyValuesHolder.ofFloat("radius", 0.0f, 300f)
            val transparency = PropertyValuesHolder.ofFloat("transparency", 0.0f, 1f)
            valueAnimator = ValueAnimator()
            valueAnimator?.run {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                setValues(radius, transparency)
                duration = 5000
                setEvaluator(FloatEvaluator())
                interpolator = AccelerateDecelerateInterpolator()
                // The width is twice the animated radius. At the midpoint the
                // accelerate-decelerate curve gives 0.5, so the width is 300 m and the
                // transparency 0.5.
                addUpdateListener { valueAnimator ->
                    val radius = valueAnimator.getAnimatedValue("radius") as Float
                    val transparency = valueAnimator.getAnimatedValue("transparency") as Float
                    circle?.run {
                        setDimensions(radius * 2)
                        setTransparency(transparency)
                    }
                }
                start()
            }
        }
    }

    /**
     * <p> Анимация камеры в пределах адреса</p>
     */
    override fun animateCameraByAddressList() {
        // Waits for the map-loaded callback, then fits all pins into a box as wide as the screen
        // and half its height, with padding of 20% of the screen width. A single pin zooms to 14.
        // onFinish calls onCameraIdle directly, and a cancelled animation does not.
        Timber.d("animateCameraByAddressList ${points.size}")

        googleMap?.run {
            setOnMapLoadedCallback {
                if (points.size > 1) {
                    val builder = LatLngBounds.Builder()
                    points.forEach {
                        builder.include(it.position)
                    }
                    val bounds: LatLngBounds = builder.build()
                    this.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            resources.displayMetrics.widthPixels,
                            (resources.displayMetrics.heightPixels * 0.50).toInt(),
                            (resources.displayMetrics.widthPixels * 0.20).toInt()
                        ),
                        object : GoogleMap.CancelableCallback {
                            override fun onFinish() {
                                onCameraIdle()
                            }

                            override fun onCancel() {
                            }
                        }
                    )
                } else {
                    if (points.size == 1) {
                        this.animateCamera(CameraUpdateFactory.newLatLngZoom(points[0].position, 14f),
                            object : GoogleMap.CancelableCallback {
                                override fun onFinish() {
                                    onCameraIdle()
                                }

                                override fun onCancel() {
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Removes the old provider markers, then filters by receive type. When the filter is exactly
     * ["delivery"], addresses whose only type is in the filter are skipped. With any other filter,
     * delivery-only addresses are skipped and the rest are drawn if they share a type with the
     * filter. With no filter, every address except delivery-only ones is drawn. The address
     * matching addressId gets a border.
     */
    override fun clearAndPrepareProviderMarkerList(
        provider: Provider,
        addressList: List<ProviderAddress>,
        addressId: String,
        showingReceiveTypeAddresses: List<String>?
    ) {
        if (providerAddressList.isNotEmpty()) {
            providerAddressList.forEach {
                it.remove()
            }
            providerAddressList.clear()
        }

        val deliveryTypeList = listOf("delivery")

        addressList.forEach { address ->

            val addressDeliveryTypeList = CollectionHelper.convertStringToList(address.deliveryType)

            showingReceiveTypeAddresses?.run {
                // List equality compares elements, so this matches a filter holding just
                // "delivery".
                if (this.size == 1 && this == deliveryTypeList) {
                    if (addressDeliveryTypeList.size == 1 && addressDeliveryTypeList.any { this.contains(it) }) {
                        // маркер не рисуется
                    } else {
                        drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                    }

                    // Moves to the next address, so the general filter below does not run again.
                    return@forEach
                }

                if (addressDeliveryTypeList.size == 1 && addressDeliveryTypeList == deliveryTypeList) {
                    // маркер не рисуется
                } else if (addressDeliveryTypeList.any { this.contains(it) }) {
                    drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                } else {
                    Timber.w("Dont draw ${address.label} marker1")
                }
            } ?: run {
                if (addressDeliveryTypeList.size == 1 && addressDeliveryTypeList.contains("delivery")) {
                    Timber.w("Dont draw ${address.label} marker2")
                } else {
                    drawProviderAddressMarker(address, provider.logo, address.addressId == addressId)
                }
            }
        }
    }

    /**
     * Rebuilds every zone polygon and then draws markers. Polygons are drawn when deliveryType is
     * empty, or when it is "delivery" and the address lists delivery.
     */
    override fun drawProviderAddress(
        provider: Provider,
        addressList: List<ProviderAddress>,
        deliveryType: String,
        shouldHandleDeliveryForMarkerDrawing: Boolean
    ) {
        if (providerAddressPolygonList.isNotEmpty()) {
            providerAddressPolygonList.indices.forEach {
                providerAddressPolygonList[it].remove()
            }

            providerAddressPolygonList.clear()
        }

        val latLngList = ArrayList<LatLng>()

        addressList.forEach { providerAddress ->
            val deliveryTypes = CollectionHelper.convertStringToList(providerAddress.deliveryType)
            val hasDeliveryParam = deliveryTypes.contains("delivery")

            // Example: with deliveryType "delivery", an address listing only "other" gets no
            // polygon but may still get a marker below.
            if(deliveryType.isEmpty() || (deliveryType == "delivery" && hasDeliveryParam)) {
                if(providerAddress.polygons.isNotEmpty()) {
                    providerAddress.polygons.forEach {polygon ->
                        val polygonLatLngList = mutableListOf<LatLng>()
                        // The polygon text is a JSON array of [lon, lat] pairs and is swapped into
                        // LatLng(lat, lon). For example, [[37.6, 55.7]] becomes LatLng(55.7,
                        // 37.6).
                        val polygonList = JSONArray(polygon.polygon)

                        if (polygonList.length() > 0) {
                            for (i in 0 until polygonList.length()) {
                                val pointArrayJson = polygonList.getJSONArray(i)
                                polygonLatLngList.add(LatLng(pointArrayJson.getDouble(1), pointArrayJson.getDouble(0)))
                            }
                        }

                        googleMap?.run {
                            val pol = addPolygon(
                                PolygonOptions()
                                    .clickable(true)
                                    .addAll(polygonLatLngList)
                            )
                            providerAddressPolygonList.add(pol)
                            stylePolygon(pol)
                            setOnPolygonClickListener(this@FragmentGMap)

                            val centerOfPolygon = PolygonUtils.getCenterOfPolygon(polygonLatLngList)

                            latLngList.add(centerOfPolygon)
                        }
                    }
                } else {
                    Timber.w("${providerAddress.label} has no polygon")
                }
            }

            // With filtering on, an empty or "delivery" type draws a marker only for addresses
            // that list more than one type. Any other type draws a marker when the address lists
            // it. With filtering off, every address gets a marker.
            if (shouldHandleDeliveryForMarkerDrawing) {
                if (deliveryType.isEmpty() || deliveryType == "delivery") {
                    when {
                        deliveryTypes.size > 1 -> {
                            drawProviderAddressMarker(
                                providerAddress, provider.logo
                            )
                        }
                        else -> {
                            Timber.w("Address ${providerAddress.label} has only delivery, dont draw marker")
                        }
                    }
                } else if (deliveryTypes.contains(deliveryType)) {
                    // адрес поддерживает выбранный тип получения
                    drawProviderAddressMarker(providerAddress, provider.logo)
                }
            } else {
                drawProviderAddressMarker(providerAddress, provider.logo)
            }
        }
    }

    /**
     * Loads the logo with Glide, which is bound to this fragment's lifecycle. The marker is added
     * only when the bitmap arrives, so it can appear after later map changes.
     */
    private fun drawProviderAddressMarker(
        address: ProviderAddress,
        providerLogo: String?,
        isSelected: Boolean = false) {
        googleMap?.run {
            GlideApp.with(this@FragmentGMap)
                .asBitmap()
                .load(providerLogo)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Scaled to 90×90 pixels and cropped to a circle. A selected address gets
                        // a 3 dp border in the accent colour.
                        val resized = Bitmap.createScaledBitmap(resource, 90, 90, false)
                        var circleBitmap = MediaTools.getCircleBitmap(resized)
                        if(isSelected) {
                            circleBitmap = circleBitmap?.createBitmapWithBorder(
                                3.dp.toFloat(),
                                context?.getColorFromAttr(R.attr.accent_bg) ?: 0
                            )
                        }

                        val marker = MarkerOptions()
                            .position(address.location).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(circleBitmap))

                        addMarker(marker)
                            .apply {
                                tag = "PROVIDER_ID_${address.addressId}"
                            }.also {
                                providerAddressList.add(it)
                            }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })

            // Registers this fragment as the marker listener again each time a provider marker is
            // requested.
            setOnMarkerClickListener(this@FragmentGMap)
        }
    }

    /**
     * Same fitting as animateCameraByAddressList, but with a uniform 120 dp padding.
     */
    private fun animateCameraByMarkers(markers: List<Marker>) {
        Timber.d("animateCameraByMarkers ${markers.size}")

        googleMap?.run {
            // The list is read when the callback runs. Passing points means its contents at that
            // moment are used, not the contents at call time.
            setOnMapLoadedCallback {
                if (markers.size > 1) {
                    val builder = LatLngBounds.Builder()
                    markers.forEach {
                        builder.include(it.position)
                    }

                    this.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            120.dp
                        ),
                        object : GoogleMap.CancelableCallback {
                            override fun onFinish() {
                                onCameraIdle()
                            }

                            override fun onCancel() {
                            }
                        })
                } else {
                    if (markers.size == 1) {
                        this.animateCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, 14f),
                            object : GoogleMap.CancelableCallback {
                                override fun onFinish() {
                                    onCameraIdle()
                                }

                                override fun onCancel() {
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Метод для проверки, что точка попадает в полигон, либо генерится ошибка wrong zone, если попадаем вне
     * @param address - точка, в которую необходимо подвезти машину
     */
    override fun checkIfAddressContainCurrentCity(address: Point) {
        // Does nothing without a profile or when the address is in the profile's current city. On
        // a different city, it updates the profile and its DAO record. Outside all zones, it
        // deletes the tariff list. In both cases it reports the result, possibly null, through
        // onPolygonDetect.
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

                this@FragmentGMap.callBack?.onPolygonDetect(city)
            }
        }
    }

    override fun setGesturesEnabled(enabled: Boolean) {
        googleMap?.uiSettings?.setAllGesturesEnabled(enabled)
    }

    /**
     * Lets the host arm or disarm the reverse geocode on the next camera stop.
     */
    override fun setMovedWithReverse(enabled: Boolean) {
        isMovedWithReverse = enabled
    }

    override fun setAutoEnableReverseFlag(enabled: Boolean) {
        autoEnableMovedWithReverseFlag = enabled
    }

    override fun setShowCurrentLocation(show: Boolean) {
        // Needs fine or coarse location permission. Without either, the call returns and the
        // location layer is left as it was.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        googleMap?.isMyLocationEnabled = show
    }

    override fun setAddressList(addressList: List<Address>) {
        // Copies the list, so later changes to the caller's list do not affect the stored
        // addresses.
        this.addressList = addressList.toMutableList()
    }

    override fun setOrder(order: Order) {
        this.order = order
    }

    override fun setProfile(profile: Profile) {
        this.profile = profile
    }

    /**
     * Stored as given, while showCarsDuration converts seconds to minutes before storing.
     */
    override fun setCarTime(time: Int) {
        nearestDuration = time
    }

    override fun setCurrentLocation(currentLocation: LatLng) {
        currentlocation = currentLocation
    }

    override fun setOffset(offset: Int) {
        // Stored for onMapReady, and applied at once when the map already exists.
        mapOffset = offset

        // offset для кнопок
        googleMap?.let { final ->
            final.setPadding(0, 0, 0, offset)
        }
    }

    private fun clearTimeMarker() {
        timeMarker?.remove()
    }

    /**
     * Removes each pin from the map and empties the list, so the next draw starts from nothing.
     */
    override fun clearPointsMarkers() {
        points.forEach {
            it.remove()
        }
        points.clear()
    }

    private fun clearBoatMarkers() {
        boats.forEach {
            it.remove()
        }
        boats.clear()
    }

    private fun clearFreeCarMarkers() {
        cars.forEach {
            it.remove()
        }

        cars.clear()
    }

    private fun clearDocksMarkers() {
        docks.forEach {
            it.remove()
        }

        docks.clear()
    }

    /**
     * Every step is null-tolerant, so it can run when no ripple was started.
     */
    private fun stopRippleAnimation() {
        circle?.remove()
        circle = null
        valueAnimator?.cancel()
    }

    private fun clearBusyCarMarker() {
        carMarker?.remove()
        carMarker = null
    }

    private fun clearRoute() {
        route?.remove()
        route = null
    }

    /**
     * Метод возвращает границы полигона
     * @param polygon - полигон, границы которого надо получить
     * @return [LatLngBounds] - границы полигона
     */
    private fun getPolygonLatLngBounds(polygon: List<LatLng>): LatLngBounds {
        // LatLngBounds.Builder throws IllegalStateException on build if no point was included, so
        // an empty list fails here.
        val builder = LatLngBounds.builder()

        polygon.forEach {
            builder.include(it)
        }

        return builder.build()
    }


    /**
     * Runs on every camera stop and from the fit animations' onFinish. Each run clears
     * centerCameraByAddresses. City detection, profile updates and the reverse request happen only
     * while isMovedWithReverse is true. The screen position of the camera target is sent to
     * onMarkerPositionReceived on every run while the map is set.
     */
    internal fun onCameraIdle() {
        googleMap?.let { final ->
            centerCameraByAddresses = false
            if (isMovedWithReverse) {
                this.callBack?.onMapChangedState(STATE_IDLE) // TODO мы же получаем от сопартов? зачем заново?
            }

            // Отфильтровываем точки, производимые при смещении карты от анимации к точкам из списка точек
            if (isMovedWithReverse) {
                // The city is taken at the camera target, which is the centre pin's position.
                city = detectCity?.getCity(
                    final.cameraPosition.target.latitude,
                    final.cameraPosition.target.longitude)
                // Ещё проверять тенанта на пустоту и вообще ноль

                if ((!allowOutsideZone || city != null) &&
                    addressList.size == 1 // TODO разобраться с типами адресов не только массивом
                ) {
                    // Runs only with a single address. If allowOutsideZone is true and no city is
                    // found, nothing is reported. If it is false, a stop outside all zones deletes
                    // the tariffs and calls onPolygonDetect(null).
                    val detected = city
                    if (detected != null) {
                        profile?.run {
                            cityId = detected.cityId
                            balanceCurrency = detected.currency
                            profileDao.setProfileCityData(id, detected.cityId, detected.currency)
                        }
                    } else {
                        tenantDao.deleteTariffList()
                    }

                    this@FragmentGMap.callBack?.onPolygonDetect(city)
                }

                // Отчет о текущем местоположении камеры
                final.cameraPosition.run {
                    // Sends the centre coordinate to the host for reverse geocoding.
                    this@FragmentGMap.callBack?.onReverseRequest(LatLng(
                        this.target.latitude,
                        this.target.longitude))
                }

                // The flag is used up, so later stops caused by animation do not request another
                // reverse geocode until something re-arms it.
                isMovedWithReverse = false
            }

            // Отчет о текущем местоположении камеры - для маркеров мейла(Провайдеры, конечные точки
            this.callBack?.onMarkerPositionReceived(final.projection.toScreenLocation(LatLng(final.cameraPosition.target.latitude, final.cameraPosition.target.longitude)))
        }
    }
}
