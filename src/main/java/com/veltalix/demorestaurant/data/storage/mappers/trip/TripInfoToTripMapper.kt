/*
 * Builds a Trip from a detailed trip response. It copies scalar fields, maps the type code to a
 * type label and copies car details when a car is present. It then delegates the point list to the
 * injected point mapper, which numbers the points.
 */
package com.veltalix.demorestaurant.data.storage.mappers.trip

import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.network.response.trip.TripInfoResult
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TripInfoToTripMapper(
    private val pointMapper: TripPointItemToTripPointMapper
) : EntityMapper<TripInfoResult, Trip> {

    override fun responseToCached(item: TripInfoResult): Trip {
        val trip = Trip()
        trip.apply {
            tripId = item.tripId
            tripNumber = item.tripNumber
            departureTime = item.departureTime
            // Only the code "2" gives TYPE_CARGO. Any other value, including null, gives
            // TYPE_PASSENGER.
            type = if (item.type == "2") "TYPE_CARGO" else "TYPE_PASSENGER"
            seatsCount = item.totalCountOfSeats.toInt()
            statusId = item.statusId
            occupiedSeats = item.occupiedSeats
            comment = item.comment ?: ""
            currency = item.currency ?: ""

            // Without a car, the car fields keep the defaults set by Trip().
            if (item.car != null) {
                carId = item.car.carId
                carName = item.car.name
                gosNumber = item.car.gosNumber ?: ""
                color = item.car.color ?: ""
                carPhoto = item.car.photo ?: ""
            }
        }
        // The points are assigned after apply. The point mapper throws if any point lacks lat or
        // lon, and that aborts this whole mapping.
        trip.pointList = pointMapper.responseToCachedList(item.points)
        return trip
    }

    /**
     * Maps each response in order, one responseToCached call per element.
     */
    override fun responseToCachedList(list: List<TripInfoResult>): List<Trip> {

        val tripList = ArrayList<Trip>()
        for (trip in list as List<TripInfoResult>)
            tripList.add(responseToCached(trip))
        return tripList
    }
}
