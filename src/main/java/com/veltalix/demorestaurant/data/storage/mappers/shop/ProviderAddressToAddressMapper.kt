/*
 * Turns a ProviderAddress into a user Address, tagged with useType AUTOCOMPLETE and a hash of its
 * identifying fields.
 */
package com.veltalix.demorestaurant.data.storage.mappers.shop

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.util.HashMD5

class ProviderAddressToAddressMapper: EntityMapper<ProviderAddress, Address> {
    override fun responseToCached(item: ProviderAddress): Address {
        val address = Address(item.city, item.street, item.house, item.housing, item.porch, item.lat, item.lon, item.label)
        // The hash input concatenates city, street, house, label, lat and lon with no separators.
        // Housing and porch are left out, so addresses that differ only there get equal hashes.
        address.hash = HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)
        address.useType = "AUTOCOMPLETE"
        return address
    }
}
