/*
 * Room row in the "polygon" table, tied to a ProviderAddress by addressId and providerId, holding
 * a polygon string with delivery time and a nullable minimum delivery price.
 */
package com.veltalix.demorestaurant.data.model.shop.address

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "polygon")
class ProviderAddressPolygon(

    @PrimaryKey
    @ColumnInfo(name = "uid")
    var polygonId: String,

    var addressId: String,

    var providerId: String,

    var deliveryTime: Int = 0,

    var minDeliveryPrice: String?,

    var polygon: String

) {

    /**
     * Leaves out providerId and minDeliveryPrice.
     */
    override fun toString(): String {
        return "ProviderAddressPolygon(polygonId='$polygonId', addressId='$addressId', deliveryTime='$deliveryTime', polygon='$polygon')"
    }
}
