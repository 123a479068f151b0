package com.veltalix.demorestaurant.util.polygon

import com.google.android.gms.maps.model.LatLng

/**
 * A point for polygon checks, in degrees.
 */
class Point(val lat: Double, val lon: Double) {

    companion object {
        /**
         * Latitude comes first here, unlike the stored [lon, lat] pairs.
         */
        fun fromLatLng(latLng: LatLng): Point = Point(latLng.latitude, latLng.longitude)
    }
}
