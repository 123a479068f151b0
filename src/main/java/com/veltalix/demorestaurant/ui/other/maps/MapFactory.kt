package com.veltalix.demorestaurant.ui.other.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.UrlTileProvider
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.ui.other.maps.google.FragmentGMap
import com.veltalix.demorestaurant.ui.other.maps.yandex.FragmentYMap
import java.net.MalformedURLException
import java.net.URL

/** Makes the map fragment for the profile's map type (see AppConstants.NAMES_MAPS). */
object MapFactory {

    /** The Yandex map type; 1 Google, 2 Google hybrid, 4 2GIS and 5 OSM are Google maps. */
    private const val MAP_YANDEX = 3

    /**
     * Yandex maps for [MAP_YANDEX]; Google maps for every other type (the 2GIS and OSM types draw
     * their tiles over an empty Google map).
     *
     * @param offset pixels of the screen covered by the bottom panel
     * @param activeState the screen moves the camera itself: the map does not start at the
     * current location
     * @param allowOutsideZone points outside the tenant's cities are accepted: leaving the zone is
     * not reported
     */
    fun getFragmentMap(
        mapType: Int,
        callback: MapFragmentCallback,
        offset: Int = 0,
        activeState: Boolean = false,
        allowOutsideZone: Boolean = false
    ): MapContoller = when (mapType) {
        // The Yandex fragment takes no map type. The Google fragment gets it to choose between
        // plain, hybrid and tile maps.
        MAP_YANDEX -> FragmentYMap.newInstance(callback, offset, activeState, allowOutsideZone)
        else -> FragmentGMap.newInstance(callback, mapType, offset, activeState, allowOutsideZone)
    }

    /** What the map fragments tell their screen. Each screen overrides what it needs. */
    interface MapFragmentCallback {

        /** The map can be used now. */
        fun onMapReady() {}

        /** 1: the camera started moving, 2: it stopped where an address is to be looked up. */
        fun onMapChangedState(state: Int) {}

        /** The user touched the map: 0 down, 2 moving, 1 released. */
        fun onMotionAction(action: Int) {}

        /** The tenant city under the chosen point; null outside all of them. */
        fun onPolygonDetect(city: City?) {}

        /** Look up the address at this point. */
        fun onReverseRequest(latLng: LatLng) {}

        /** The address found for the map's point (the taxi home and the map screen take it). */
        fun onReverseReceived(address: Address) {}

        /** Where the map's centre is on the screen, for the screen's pointer. */
        fun onMarkerPositionReceived(point: android.graphics.Point) {}

        /** Minutes to the nearest car, for the pointer of a single-point order. */
        fun onReceiveDurations(minutes: Int) {}

        /** The pointer's state: (shown, (active, text)). */
        fun setMarkerState(pair: Pair<Boolean, Pair<Boolean, String>>) {}

        fun onProviderAddressClick(addressId: String) {}

        fun onBoatClicked(boatId: String) {}

        fun onDockClicked(dockId: String) {}
    }

    /**
     * Tiles from a URL template with {x}, {y} and {z} placeholders, e.g.
     * "https://a.tile.openstreetmap.org/{z}/{x}/{y}.png".
     */
    class CustomTileProvider(private val tileProvider: String) : UrlTileProvider(TILE_SIZE, TILE_SIZE) {

        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? = try {
            URL(
                tileProvider.replace("{x}", x.toString())
                    .replace("{y}", y.toString())
                    .replace("{z}", zoom.toString())
            )
        } catch (e: MalformedURLException) {
            // A template that does not make a valid URL yields null, which UrlTileProvider takes
            // as no tile for that spot.
            null
        }

        private companion object {
            /**
             * Square tiles of 256 px, the usual web-map tile size. The same value is used for
             * width and height.
             */
            const val TILE_SIZE = 256
        }
    }
}
