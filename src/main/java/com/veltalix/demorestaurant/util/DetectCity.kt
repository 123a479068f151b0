package com.veltalix.demorestaurant.util

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.util.polygon.Point
import com.veltalix.demorestaurant.util.polygon.PolygonUtils

/** Finds which of the tenant's cities a point lies in, by the cities' service area polygons. */
class DetectCity(private val cityList: List<City>) {

    fun isCityListEmpty() = cityList.isEmpty()

    /**
     * Null when the tenant has no cities.
     */
    fun getFirstCity(): City? = cityList.firstOrNull()

    fun getCity(lat: Double, lon: Double): City? = getCity(LatLng(lat, lon))

    /** The first city whose area holds [location]; null outside all of them. */
    fun getCity(location: LatLng): City? {
        val point = Point.fromLatLng(location)
        // Where areas overlap, the first city in the list wins.
        return cityList.firstOrNull {
            // A city with no polygon never matches.
            it.polygon.isNotEmpty() && PolygonUtils.isLocationExistInPolygon(point, it.polygon)
        }
    }
}
