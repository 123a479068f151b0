/*
 * Copies a trip point's address fields into a new BaseAddress, leaving out the apartment field.
 */
package com.veltalix.demorestaurant.data.storage.mappers

import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TripAddressToPointMapper : EntityMapper<TripPoint, BaseAddress> {
    override fun responseToCached(item: TripPoint) = BaseAddress().apply {
        label = item.label
        city = item.city
        street = item.street
        house = item.house
        housing = item.housing
        porch = item.porch
        lat = item.lat
        lon = item.lon
        comment = item.comment
    }
}
