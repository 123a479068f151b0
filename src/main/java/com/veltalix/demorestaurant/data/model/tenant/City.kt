/*
 * Room entity for cities. Only id is in the primary constructor, so the generated equals, hashCode
 * and copy use id alone, and all unsaved cities with id 0 compare equal.
 */
package com.veltalix.demorestaurant.data.model.tenant

import com.google.android.gms.maps.model.LatLng
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "cities")
data class City constructor(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
) {
    var cityId: String = ""
    var cityName: String = ""
    var currency: String = ""
    @Deprecated(message = "Use contactList")
    var phone: String = ""
    var polygon: String = ""

    /**
     * It is not stored, so a city read back from Room has an empty list until the list is filled
     * in.
     */
    @Ignore
    var contactList: List<CityContact> = listOf()

    var lat = 0.0

    var lon = 0.0

    /**
     * Each read builds a new LatLng from lat and lon.
     */
    val location get() = LatLng(lat, lon)

    constructor(
        cityId: String,
        cityName: String,
        lat: Double,
        lon: Double,
        currency: String,
        phone: String,
        contactList: List<CityContact>,
        polygon: String
    ) : this() {
        this.cityId = cityId
        this.cityName = cityName
        this.lat = lat
        this.lon = lon
        this.currency = currency
        this.phone = phone
        this.contactList = contactList
        this.polygon = polygon
    }

    override fun toString(): String  = "City(cityId=$cityId, cityName=$cityName, contacts:${contactList.size})"
}
