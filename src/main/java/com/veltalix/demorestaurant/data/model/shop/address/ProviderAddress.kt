/*
 * Stores one address of a provider as a Room row in the "providerAddress" table, taking location
 * fields (lat, lon, label, city, street and the rest) from BaseAddress and adding ordering state:
 * whether ordering is enabled, whether it is working now, working period and delivery type. Its
 * polygons are marked @Ignore, so Room does not persist them with the row; they sit in the
 * "polygon" table and must be attached separately after loading. The secondary constructor fills
 * most fields but not providerId, sort or comment, so callers set those afterwards. equals and
 * hashCode use the same field set, which keeps instances consistent in sets and maps.
 */
package com.veltalix.demorestaurant.data.model.shop.address

import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "providerAddress")
class ProviderAddress() : BaseAddress(), IHasId {

    /**
     * Not part of equals or hashCode, so changing the order value never changes identity; it is
     * only reported by toString.
     */
    @Transient
    var sort = 0

    /**
     * Sole primary key, stored in column "uid", so Room keeps at most one row per addressId,
     * whatever the providerId.
     */
    @PrimaryKey
    @ColumnInfo(name = "uid")
    var addressId = ""
    /**
     * Not set by the secondary constructor; callers must assign it before relying on getUniqueId,
     * equals or hashCode.
     */
    @Transient
    @ColumnInfo(name = "providerId")
    var providerId = ""

    // address allow to order
    var isAddressEnabled: Boolean = true

    /**
     * Compared in equals, unlike periodText, which only holds the display form of the working
     * hours.
     */
    var period = ""

    /**
     * Default used only by the no-arg constructor; the secondary constructor always overwrites it.
     */
    var deliveryType = "delivery"

    /**
     * Ignored by Room, so a loaded row starts with an empty list until polygons are fetched from
     * their own table.
     */
    @Ignore
    var polygons: List<ProviderAddressPolygon> = emptyList()

    /**
     * Left out of equals and hashCode, so changing it does not change identity.
     */
    var disabledAddressMessage: String? = null

    // working now so User can order
    var isWorkingNow: Boolean = false

    // Время работы заведения "с 10:00 до 22:00"
    var periodText: String? = null

    /**
     * Joined with no separator, e.g. addressId "a1" and providerId "p7" give "a1p7".
     */
    override fun getUniqueId(): String =
        addressId + providerId

    constructor(
        lat: String, lon: String, addressId: String, isAddressEnabled: Boolean,
        disabledAddressMessage: String?, deliveryType: String, isWorkingNow: Boolean,
        label: String, city: String, street: String, house: String, housing: String,
        period: String, periodText: String?, porch: String, polygons: List<ProviderAddressPolygon>
    ) : this() {
        this.lat = lat
        this.lon = lon
        this.addressId = addressId
        this.isAddressEnabled = isAddressEnabled
        this.disabledAddressMessage = disabledAddressMessage
        this.deliveryType = deliveryType
        this.isWorkingNow = isWorkingNow
        this.label = label
        this.city = city
        this.street = street
        this.house = house
        this.housing = housing
        this.period = period
        this.periodText = periodText
        this.porch = porch
        this.polygons = polygons
    }

    /**
     * Compares 13 fields, leaving out isAddressEnabled, deliveryType, polygons,
     * disabledAddressMessage, periodText and sort, so two addresses differing only in those are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so an instance of a subclass is never equal to a plain
        // ProviderAddress.
        if (javaClass != other?.javaClass) return false

        other as ProviderAddress

        if (providerId != other.providerId) return false
        if (addressId != other.addressId) return false
        if (isWorkingNow != other.isWorkingNow) return false
        if (period != other.period) return false
        if (label != other.label) return false
        if (city != other.city) return false
        if (comment != other.comment) return false
        if (street != other.street) return false
        if (house != other.house) return false
        if (housing != other.housing) return false
        if (porch != other.porch) return false
        if (lat != other.lat) return false
        if (lon != other.lon) return false
        return true
    }

    /**
     * Folds the same fields in the same order as equals with multiplier 31, so equal objects hash
     * alike; a null lat or lon adds 0.
     */
    override fun hashCode(): Int {
        var result = providerId.hashCode()
        result = 31 * result + addressId.hashCode()
        result = 31 * result + isWorkingNow.hashCode()
        result = 31 * result + period.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + street.hashCode()
        result = 31 * result + house.hashCode()
        result = 31 * result + housing.hashCode()
        result = 31 * result + porch.hashCode()
        result = 31 * result + (lat?.hashCode() ?: 0)
        result = 31 * result + (lon?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the polygon count rather than the polygons themselves.
     */
    override fun toString(): String {
        return "ProviderAddress(addressId='$addressId', providerId='$providerId', isAddressEnabled=$isAddressEnabled, isWorkingNow=$isWorkingNow, period='$period', label='$label', street='$street', city='$city', disabledAddressMessage=$disabledAddressMessage, sort=$sort, polygons=${polygons.size})"
    }
}
