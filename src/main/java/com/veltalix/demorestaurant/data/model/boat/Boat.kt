/*
 * Holds a boat shown on the map, with its captain, dock, photos, tags, timetable slots, price and
 * capacity. The primary constructor takes only id, and each secondary constructor first delegates
 * to it and then fills the properties it names. Anything a constructor does not name stays at its
 * default, such as status "free", capacity 1 and empty lists. Identity rests on id alone: equals,
 * hashCode and getUniqueId all read it, so two instances with the same id match even if every
 * other field differs.
 */
package com.veltalix.demorestaurant.data.model.boat

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable

data class Boat(var id: Int) : OnMapAttachable, IHasId {

    var name: String = ""
    var description: String = ""
    var lat: Double = 0.0
    var lon: Double = 0.0

    var capacity = 1

    var inFavorites: Boolean = false

    /**
     * Resolves to the nested Boat.Dock, which has a String id and a name, not to the top-level
     * Dock map class of this package.
     */
    var dock: Dock? = null
    var captain: Captain? = null
    var photo: List<String> = listOf()
    var tagList: List<String> = listOf()
    /**
     * Defaults to BOAT_STATUS_FREE, but any string is accepted, since nothing here checks it
     * against the companion constants.
     */
    var status: String = BOAT_STATUS_FREE

    var timetableList: List<TimetableItem> = listOf()

    var cost: String? = null
    var availableFrom: String? = null

    override fun getUniqueId(): String {
        return id.toString()
    }

    override fun toString(): String {
        return "Boat(id=$id, name='$name', description='$description', lat=$lat, lon=$lon, inFavorites=$inFavorites, dock=$dock, captain=$captain, " +
                "photo=$photo, tagList=$tagList, status='$status', timetableList=$timetableList)"
    }

    constructor(id: Int, name: String) : this(id) {
        this.id = id
        this.name = name
    }

    constructor(id: Int, lat: Double, lon: Double) : this(id) {
        this.id = id
        this.lat = lat
        this.lon = lon
    }

    /**
     * Delegates to the (id, lat, lon) constructor first, then sets status on top of the
     * coordinates that constructor already stored.
     */
    constructor(id: Int, lat: Double, lon: Double, status: String) : this(id, lat, lon) {
        this.id = id
        this.lat = lat
        this.lon = lon
        this.status = status
    }

    constructor(id: Int, name: String, inFavorites: Boolean, captain: Captain?, photo: List<String>,
        cost: String?, capacity: Int, availableFrom: String?) : this(id) {
        this.id = id
        this.name = name
        this.inFavorites = inFavorites
        this.captain = captain
        this.photo = photo
        this.cost = cost
        this.capacity = capacity
        this.availableFrom = availableFrom
    }

    constructor(id: Int, name: String, description: String, lat: Double, lon: Double, inFavorites: Boolean, dock: Dock?, captain: Captain?, photo: List<String>,
        tagList: List<String>, timetableList: List<TimetableItem>, status: String) : this(id) {
        this.id = id
        this.name = name
        this.description = description
        this.lat = lat
        this.lon = lon
        this.inFavorites = inFavorites
        this.dock = dock
        this.captain = captain
        this.photo = photo
        this.tagList = tagList
        this.status = status
        this.timetableList = timetableList
    }

    /**
     * Built anew on each read from the Double fields, so a later change to lat or lon shows up at
     * once.
     */
    override val location: LatLng get() {
        return LatLng(lat, lon)
    }

    /**
     * Compares only id, so Boat(5, "A") equals Boat(5, "B") even though their names differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Boat) return false
        if (id != other.id) return false
        return true
    }

    /**
     * Returns id itself, which keeps it consistent with equals: equal boats always give the same
     * hash.
     */
    override fun hashCode(): Int {
        return id
    }

    companion object {
        const val BOAT_STATUS_FREE = "free"
        const val BOAT_STATUS_RESERVED = "reserved"
    }

    class Captain(
        val name: String,
        val rating: String,
        val photo: String,
        val rateCount: String
    )

    class Dock(
        val id: String,
        val name: String
    )

}
