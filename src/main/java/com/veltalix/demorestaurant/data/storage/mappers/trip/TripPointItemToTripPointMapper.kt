/*
 * Converts trip point responses into TripPoint models. Null text fields become "", and null times
 * become 0. Coordinates are required and are asserted non-null. The list method also stamps each
 * point with its 1-based order.
 */
package com.veltalix.demorestaurant.data.storage.mappers.trip

import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.TripPointItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class TripPointItemToTripPointMapper : EntityMapper<TripPointItem, TripPoint> {

    override fun responseToCached(item: TripPointItem): TripPoint {
        val point = TripPoint()
        point.apply {
            pointId = item.pointId
            tripId = item.tripId
            label = item.label ?: ""
            city = item.city ?: ""
            cityId = item.cityId ?: ""
            street = item.street ?: ""
            house = item.house ?: ""
            housing = item.housing ?: ""
            porch = item.porch ?: ""
            apt = item.apt ?: ""
            // A missing lat or lon throws NullPointerException here rather than defaulting.
            lat = item.lat!!
            lon = item.lon!!
            comment = item.comment ?: ""

            // A null arrival or departure time becomes 0.
            arrivalTime = item.arrivalTime?.toLong() ?: 0
            departureTime = item.departureTime?.toLong() ?: 0
        }
        return point
    }

    override fun responseToCachedList(list: List<TripPointItem>): List<TripPoint> {

        val pointList = ArrayList<TripPoint>()
        // ++position is a pre-increment, so the first point gets 1. Three points get positions 1,
        // 2 and 3.
        var position = 0
        for (point in list as List<TripPointItem>) {
            val cachedPoint = responseToCached(point)
            cachedPoint.position = ++position
            pointList.add(cachedPoint)
        }

        return pointList
    }
}
