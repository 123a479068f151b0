/*
 * Describes one address both as a Room row in the "addresses" table and as a Parcelable passed
 * between Android components. The companion CREATOR rebuilds an Address from a parcel through the
 * Parcel constructor, which must read fields in writeToParcel's order. The other constructors fill
 * only a few fields and leave the rest at their defaults. Equality and hashing depend only on
 * position, orderId and hash.
 */
package com.veltalix.demorestaurant.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "addresses")
class Address : BaseAddress, Parcelable {
    /**
     * With autoGenerate, Room treats 0 as unset and assigns a new id on insert; the value is
     * stored in the "uid" column.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0 // локальный id

    /**
     * Stored under the column name "sectionNumber"; it is also one of the three fields that decide
     * equality.
     */
    @ColumnInfo(name = "sectionNumber")
    var position: Int = 0

    // set for all addresses of an order by OrderDao.setOrderProviderAddress
    var providerAddressId: String = ""

    var orderId: Long = 0 // id заказа

    var type: String = ""

    var hash: String = ""

    var apt: String = ""

    var isGps = false

    var isEmpty = false

    var intercom: String? = null

    var floor: String = ""

    var responsiblePhone: String = ""

    var refinement: String = ""

    /**
     * Defaults to the house address type from BusinessConstants; it is neither parcelled nor
     * printed by toString.
     */
    var reverseType: String = BusinessConstants.ADDRESS_TYPE_HOUSE

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later read. A missing string becomes "", so an intercom that was null before
     * parcelling comes back as "".
     */
    constructor(parcel: Parcel) {
        id = parcel.readLong()
        position = parcel.readInt()
        orderId = parcel.readLong()

        label = parcel.readString()?: ""
        city = parcel.readString()?: ""
        street = parcel.readString()?: ""
        house = parcel.readString()?: ""
        housing = parcel.readString()?: ""
        porch = parcel.readString()?: ""

        // lat and lon stay nullable, so a null coordinate survives the round trip as null.
        lat = parcel.readString()
        lon = parcel.readString()

        comment = parcel.readString()?: ""
        useType = parcel.readString()?: ""

        type = parcel.readString()?: ""
        hash = parcel.readString()?: ""

        apt = parcel.readString()?: ""
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        isGps = parcel.readByte() != 0.toByte()
        isEmpty = parcel.readByte() != 0.toByte()

        intercom = parcel.readString()?: ""
        floor = parcel.readString()?: ""
        responsiblePhone = parcel.readString()?: ""

        refinement = parcel.readString()?: ""
    }

    /**
     * Coordinates are stored as the text Double.toString gives, e.g. 55.75 becomes "55.75".
     */
    constructor(
        location: LatLng
    ) {
        lat = location.latitude.toString()
        lon = location.longitude.toString()
    }

    constructor(
        isEmpty: Boolean,
        useType: String
    ) {
        this.isEmpty = isEmpty
        this.useType = useType
    }

    constructor(
        isEmpty: Boolean,
        useType: String,
        label: String
    ) {
        this.isEmpty = isEmpty
        this.useType = useType
        this.label = label
    }

    constructor(
        useType: String,
        type: String
    ) {
        this.useType = useType
        this.type = type
    }

    constructor(
        city: String,
        street: String,
        house: String,
        housing: String,
        porch: String,
        lat: String?,
        lon: String?,
        label: String,
    ) {
        this.city = city
        this.street = street
        this.house = house
        this.housing = housing
        this.porch = porch
        this.lat = lat
        this.lon = lon
        this.label = label
    }

    constructor()

    /**
     * Serves as the Parcelable creator that Android looks up, and also holds the string keys for
     * address sources and address kinds.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        const val TYPE_CURRENT = "CURRENT" // текущее местоположение

        const val TYPE_AUTOCOMPLETE = "AUTOCOMPLETE" // адрес, выбранный из автокомплита

        const val TYPE_REVERSE = "REVERSE"

        const val TYPE_SAVED = "SAVED" // сохраненный адрес

        const val TYPE_HISTORY = "HISTORY" // адрес, выбранный из истории

        const val TYPE_MAP_FAKE = "SELECT_ON_THE_MAP" // фейковый адрес для выбора на карте

        const val TYPE_FAKE = "FAKE" // фэйковый адрес заглушка для создания полей в ui

        const val TYPE_ROUTE = "ROUTE" // адрес, выбранный из пути маршрута водителя

        const val ADDRESS_TYPE_HOME = "home" // дом

        const val ADDRESS_TYPE_WORK = "work" // работа

        const val ADDRESS_TYPE_USER = "other" //пользовательский адрес

        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Address(id=$id, position=$position, orderId=$orderId, label='$label', city='$city', " +
                "street='$street', house='$house', housing='$housing', porch='$porch', lat=$lat, lon=$lon, " +
                "comment='$comment', type='$type', hash='$hash', apt='$apt', isGps=$isGps, " +
                "isEmpty=$isEmpty, intercom=$intercom, floor='$floor', useType='$useType', " +
                "responsiblePhone='$responsiblePhone', refinement='$refinement')"
    }

    /**
     * providerAddressId and reverseType are not written here, so a copy rebuilt from a parcel has
     * their default values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(position)
        parcel.writeLong(orderId)
        parcel.writeString(label)
        parcel.writeString(city)
        parcel.writeString(street)
        parcel.writeString(house)
        parcel.writeString(housing)
        parcel.writeString(porch)
        parcel.writeString(lat)
        parcel.writeString(lon)
        parcel.writeString(comment)
        parcel.writeString(useType)
        parcel.writeString(type)
        parcel.writeString(hash)
        parcel.writeString(apt)
        parcel.writeByte(if (isGps) 1 else 0)
        parcel.writeByte(if (isEmpty) 1 else 0)
        parcel.writeString(intercom)
        parcel.writeString(floor)
        parcel.writeString(responsiblePhone)
        parcel.writeString(refinement)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ignores id, label and coordinates, so addresses at the same position of the same order with
     * the same hash are equal. The javaClass check keeps a subclass instance from ever equalling
     * an Address.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Address

        if (position != other.position) return false
        if (orderId != other.orderId) return false
        if (hash != other.hash) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal objects hash alike; e.g.
     * position 2 and orderId 7 give 31*2+7 = 69, then 31*69 = 2139 plus hash.hashCode().
     */
    override fun hashCode(): Int {
        var result = position
        result = 31 * result + orderId.hashCode()
        result = 31 * result + hash.hashCode()
        return result
    }
}
