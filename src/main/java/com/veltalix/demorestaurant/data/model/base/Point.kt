package com.veltalix.demorestaurant.data.model.base

import com.google.android.gms.maps.model.LatLng

abstract class Point {

    var lat: String? = ""
    var lon: String? = ""

    fun isAddressEmpty(): Boolean {
        // An empty string and null both count as missing, so the default "" coordinates are empty.
        return lat.isNullOrEmpty() || lon.isNullOrEmpty()
    }

    /**
     * @return true, если это фейковый адрес.
     */
    abstract fun isFakePoint(): Boolean

    /**
     * Stored as strings; setting writes Double.toString text into lat and lon.
     */
    var location: LatLng
        set(value) {
            lat = value.latitude.toString()
            lon = value.longitude.toString()
        }
        get() {
            // A null or empty coordinate, including the default "", reads as 0.0, but a
            // non-numeric string throws NumberFormatException.
            return LatLng(lat?.ifEmpty { null }?.toDouble() ?: 0.0, lon?.ifEmpty { null }?.toDouble() ?: 0.0)
        }

    override fun toString(): String {
        return "Point(lat=$lat, lon=$lon)"
    }
}
