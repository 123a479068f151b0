/*
 * Holds a dock placed on the map, with its coordinates, working hours, photos and the boats listed
 * for it. Equality, hashing and toString read only id, so two docks with id 3 are equal even when
 * their names, hours or boat lists differ.
 */
package com.veltalix.demorestaurant.data.model.boat

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable

data class Dock(var id: Int) : OnMapAttachable {

    var name: String = ""
    var lat: Double = 0.0
    var lon: Double = 0.0
    var workingTime: String? = null

    /**
     * Holds full Boat objects, whose own dock field is the nested Boat.Dock type rather than this
     * class.
     */
    var boats : List<Boat> = listOf()

    var photo: List<String> = listOf()

    constructor(id: Int, lat: Double, lon: Double) : this(id) {
        this.id = id
        this.lat = lat
        this.lon = lon
    }

    /**
     * Unlike the three-argument form, which leaves workingTime null, this one requires a non-null
     * value.
     */
    constructor(id: Int, lat: Double, lon: Double, name: String, workingTime: String, photo: List<String>, boats: List<Boat>) : this(id) {
        this.id = id
        this.lat = lat
        this.lon = lon
        this.name = name
        this.workingTime = workingTime
        this.photo = photo
        this.boats = boats
    }

    /**
     * Recomputed from lat and lon on each read, never cached.
     */
    override val location: LatLng get() {
        return LatLng(lat, lon)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Dock) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String = "Dock(id=$id)"

}
