/*
 * Room entity for the screen_cities table: each row places one city on a configured screen with a
 * tariff, an optional provider and a sort position; the no-argument constructor is the one Room
 * uses.
 */
package com.veltalix.demorestaurant.data.model.tenant.config

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "screen_cities")
class ScreenCity() {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    /**
     * Holds the id of a screen_config row as a plain column; no foreign key is declared, so Room
     * does not check that the config exists.
     */
    var configId: Long = 0
    var cityId: String = ""
    var tariffId: String? = null
    var tariffName: String = ""
    var providerId: String? = null
    var sort: Int = 0


    /**
     * Leaves id at 0, so Room generates the key when the row is inserted.
     */
    constructor(configId: Long, cityId: String, tariffId: String?, tariffName: String, providerId: String?, sort: Int) : this() {
        this.configId = configId
        this.cityId = cityId
        this.tariffId = tariffId
        this.tariffName = tariffName
        this.providerId = providerId
        this.sort = sort
    }

    override fun toString(): String {
        return "ScreenCity(configId=$configId, cityId='$cityId', tariffId=$tariffId, tariffName='$tariffName', providerId=$providerId, sort=$sort)"
    }



}
