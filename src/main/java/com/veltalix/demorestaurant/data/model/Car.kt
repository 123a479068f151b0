/*
 * Holds a car's coordinates, heading and labels, and exposes its coordinates as a LatLng through
 * OnMapAttachable.
 */
package com.veltalix.demorestaurant.data.model

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable

class Car() : OnMapAttachable {
    /**
     * Coordinates default to 0.0, so a car made with the no-arg constructor reports location (0.0,
     * 0.0) until lat and lon are set.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0
    var bearing: Float = 0f
    var number: String = ""
    var carClass: String = ""
    var isFree: Boolean = false
    var description = ""

    /**
     * Sets only the position; number and carClass stay empty and isFree stays false.
     */
    constructor(lat: Double, lon: Double, bearing: Float) : this() {
        this.lat = lat
        this.lon = lon
        this.bearing = bearing
    }

    constructor(
            lat: Double,
            lon: Double,
            bearing: Float,
            number: String,
            carClass: String,
            isFree: Boolean
    ) : this() {
        this.lat = lat
        this.lon = lon
        this.bearing = bearing
        this.number = number
        this.carClass = carClass
        this.isFree = isFree
    }

    /**
     * A new LatLng is built on every read, so changes to lat or lon show up on the next access.
     */
    override val location: LatLng
        get() = LatLng(lat, lon)

    /**
     * The description field is left out of this text.
     */
    override fun toString(): String {
        return "Car(lat=$lat, lon=$lon, bearing=$bearing, number='$number', carClass=$carClass, isFree=$isFree)"
    }

    // carClass and description are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Car

        if (lat != other.lat) return false
        if (lon != other.lon) return false
        if (bearing != other.bearing) return false
        if (number != other.number) return false
        return isFree == other.isFree
    }

    override fun hashCode(): Int {
        // Combines exactly the five fields that equals compares, with multiplier 31, so equal cars
        // always hash alike; a field added to one method must be added to the other.
        var result = lat.hashCode()
        result = 31 * result + lon.hashCode()
        result = 31 * result + bearing.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + isFree.hashCode()
        return result
    }

}
