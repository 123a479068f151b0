/*
 * Builds a Trip from a trip list item. It follows the same steps as the detailed-trip mapper but
 * leaves type, comment and currency at Trip's defaults, because this response does not supply
 * them. Car details are copied only when a car is present, and points go through the shared point
 * mapper.
 */
package com.veltalix.demorestaurant.data.storage.mappers.trip

import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TripItemToTripMapper(
    private val pointMapper: TripPointItemToTripPointMapper
) : EntityMapper<TripInfoItem, Trip> {

    override fun responseToCached(item: TripInfoItem): Trip {
        val trip = Trip()
        trip.apply {
            tripId = item.tripId
            tripNumber = item.tripNumber
            departureTime = item.departureTime
            seatsCount = item.totalCountOfSeats.toInt()
            statusId = item.statusId
            occupiedSeats = item.occupiedSeats

            // A null car leaves carId, carName, gosNumber, color and carPhoto unassigned.
            if (item.car != null) {
                carId = item.car.carId
                carName = item.car.name
                gosNumber = item.car.gosNumber ?: ""
                color = item.car.color ?: ""
                carPhoto = item.car.photo ?: ""
            }
        }
        // The point mapper also sets each point's 1-based position.
        trip.pointList = pointMapper.responseToCachedList(item.points)
        return trip
    }


    /**
     * Produces one Trip per item in the same order; an empty list maps to an empty list.
     */
    override fun responseToCachedList(list: List<TripInfoItem>): List<Trip> {

        val tripList = ArrayList<Trip>()
        for (trip in list as List<TripInfoItem>)
            tripList.add(responseToCached(trip))
        return tripList
    }
}
