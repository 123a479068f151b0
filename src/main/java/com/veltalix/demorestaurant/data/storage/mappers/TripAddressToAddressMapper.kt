/*
 * Copies a trip point's address fields one by one into a new Address. The list variant applies the
 * same single-item mapping to each element, in order.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TripAddressToAddressMapper: EntityMapper<TripPoint, Address> {

    /**
     * The apartment field is copied here, and every field is assigned directly, with no null
     * defaults.
     */
    override fun responseToCached(item: TripPoint): Address {
        return Address().apply {
            label = item.label
            city = item.city
            street = item.street
            house = item.house
            housing = item.housing
            porch = item.porch
            apt = item.apt
            lat = item.lat
            lon = item.lon
            comment = item.comment
        }
    }

    /**
     * The result is a new mutable list of the same size and order, and an empty input gives an
     * empty list.
     */
    override fun responseToCachedList(list: List<TripPoint>): List<Address> {
        val addresses = ArrayList<Address>()
        list.map { responseToCached(it as TripPoint) }.forEach {
            addresses.add(it)
        }
        return addresses
    }

}
