package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.network.response.geo.ReverseAddress
import com.veltalix.demorestaurant.data.storage.EntityMapper

class ReverseAddressToAddressMapper :
    EntityMapper<ReverseAddress, Address> {
    /**
     * Missing text fields become "", and a missing coordinate becomes 0.0, stored as the text
     * "0.0". For example, lat 55.75 becomes "55.75". The comment is always reset to empty.
     */
    override fun responseToCached(item: ReverseAddress): Address {
        return Address().apply {
            this.city = item.city ?: ""
            this.label = item.label ?: ""
            this.street = item.street ?: ""
            this.house = item.house ?: ""
            this.housing = item.housing ?: ""
            this.porch = item.porch ?: ""
            this.lat = (item.lat ?: 0.0).toString()
            this.lon = (item.lon ?: 0.0).toString()
            this.comment = ""
        }
    }
}
