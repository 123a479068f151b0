package com.veltalix.demorestaurant.ui.other.maps

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress

/**
 * What the screens ask of a map fragment, whichever map draws it (FragmentGMap for Google and
 * tile maps, FragmentYMap for Yandex). The map fragments made by [MapFactory] implement it.
 */
interface MapContoller {

    fun setProfile(profile: Profile)

    fun setOrder(order: Order)

    fun setAddressList(addressList: List<Address>)

    fun setCurrentLocation(currentLocation: LatLng)

    /** Pixels of the screen covered by the bottom panel. */
    fun setOffset(offset: Int)

    fun setCarTime(time: Int)

    fun setGesturesEnabled(enabled: Boolean)

    /** Whether the next camera stop asks for the address under the map's centre. */
    fun setMovedWithReverse(enabled: Boolean)

    /** Whether a user's drag re-enables the address request while a route has several points. */
    fun setAutoEnableReverseFlag(enabled: Boolean)

    fun setShowCurrentLocation(show: Boolean)

    /** The map's centre, where the screen's pointer stands; (0, 0) before the map is ready. */
    fun getMarkerCoords(): LatLng

    /**
     * The flags mean the same in every move call: look up the address at the stop, animate, and
     * allow for the bottom panel.
     */
    fun showCurrentLocation(coord: LatLng, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean)

    fun moveToAddress(address: Address, withReverse: Boolean, withAnimation: Boolean, withOffset: Boolean)

    /**
     * zoom falls back to DEFAULT_ZOOM (15) when a caller gives none.
     */
    fun moveCameraToPoint(
        latLng: LatLng,
        withReverse: Boolean,
        withAnimation: Boolean,
        withOffset: Boolean,
        zoom: Float = DEFAULT_ZOOM
    )

    fun animateCameraByAddressList()

    /** Draws the order's points (and the ripple around the pickup when asked). */
    fun onUpdatePoints(withRipple: Boolean)

    fun clearPointsMarkers()

    fun showRoute(coordinates: List<LatLng>?)

    /**
     * Draws the objects in the list passed here.
     */
    fun showMapObjects(objectList: List<OnMapAttachable>)

    /** Seconds to the pickup for the nearby cars. */
    fun showCarsDuration(durationList: List<Int>)

    fun onCarBusyEvent(car: Car?)

    fun onUpdateTenantCity()

    fun checkIfAddressContainCurrentCity(address: Point)

    fun drawProviderAddress(
        provider: Provider,
        addressList: List<ProviderAddress>,
        deliveryType: String,
        shouldHandleDeliveryForMarkerDrawing: Boolean
    )

    fun clearAndPrepareProviderMarkerList(
        provider: Provider,
        addressList: List<ProviderAddress>,
        addressId: String,
        showingReceiveTypeAddresses: List<String>?
    )

    fun drawMarkerForm(location: LatLng, text: String, style: Int)

    fun resetWarningMarkerList()

    companion object {
        /** The zoom both maps use for a single point. */
        const val DEFAULT_ZOOM = 15f
    }
}
