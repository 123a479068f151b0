package com.veltalix.demorestaurant.data.model.shop.address

/**
 * Has no equals or hashCode, so two polygons with the same ids are still unequal.
 */
class ProviderAddressPolygon(

    var polygonId: String,

    var addressId: String,

    var providerId: String,

    var deliveryTime: Int = 0,

    var minDeliveryPrice: String?,

    var polygon: String

) {

    override fun toString(): String {
        return "ProviderAddressPolygon(polygonId='$polygonId', addressId='$addressId', deliveryTime='$deliveryTime', polygon='$polygon')"
    }
}
