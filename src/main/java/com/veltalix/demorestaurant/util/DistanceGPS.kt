package com.veltalix.demorestaurant.util

import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object DistanceGPS {

    /**
     * Mean earth radius. At this radius one degree of latitude is about 111195 m.
     */
    private const val EARTH_RADIUS_METERS = 6371000.0

    /**
     * Great-circle distance in meters between two points given in degrees (haversine formula).
     */
    fun getDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Differences are taken in degrees, then turned into radians.
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(a))
    }

    /**
     * Meters as kilometers with one decimal, e.g. 1500 gives "1.5".
     */
    fun convertMeterToKilometer(meters: Int): String = "%.1f".format(Locale.ENGLISH, meters / 1000.0)
}
