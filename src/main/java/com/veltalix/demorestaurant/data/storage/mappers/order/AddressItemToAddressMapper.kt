/*
 * Converts a network address item into the Address model, turning each null text field into an
 * empty string and passing the coordinates through as they are.
 */
package com.veltalix.demorestaurant.data.storage.mappers.order

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.network.response.order.AddressItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class AddressItemToAddressMapper: EntityMapper<AddressItem, Address> {

    override fun responseToCached(item: AddressItem): Address {
        // A missing label falls back to the street, and then to an empty string.
        return Address(
            item.city ?: "",
            item.street ?: "",
            item.house ?: "",
            item.housing ?: "",
            item.porch ?: "",
            item.lat,
            item.lon,
            item.label ?: (item.street ?: "")
        )
    }

}
