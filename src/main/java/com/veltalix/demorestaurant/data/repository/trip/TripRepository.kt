/*
 * Declares local storage and lookup of trips and their points, plus signed server requests about
 * trips. The storage methods return their results directly. The request methods return nothing and
 * report progress and results only through the RequestCallbackListener they are given.
 */
package com.veltalix.demorestaurant.data.repository.trip

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.repository.BaseRepository

interface TripRepository : BaseRepository {
    /**
     * In the implementation, this inserts the trip when no trip with its id is stored and updates
     * it otherwise.
     */
    fun upsertTrip(trip: Trip)
    fun insertTrip(trip: Trip)
    fun updateTrip(trip: Trip)
    fun getTrip(tripId: String): Trip?
    fun insertTripList(tripList: List<Trip>)
    fun getTripList(): List<Trip>
    fun getTripList(tripId: String): List<Trip>
    /**
     * Unlike the other trip list getters, this one may return null.
     */
    fun getTripList(start: Long, end: Long): List<Trip>?
    fun deleteTripList()
    fun upsertPoint(point: TripPoint)
    fun insertPoint(point: TripPoint)
    fun updatePoint(point: TripPoint)
    fun getPoint(pointId: String): TripPoint?
    fun getPointListByInterval(start: Long, end: Long): List<TripPoint>
    /**
     * Selects points by departure time between start and end, where end is inclusive.
     */
    fun getPointListByDeparture(start: Long, end: Long): List<TripPoint>
    fun insertPointList(pointList: List<TripPoint>)
    fun getPointList(tripId: String): List<TripPoint>
    fun deletePointList(tripId: String)
    fun deletePointList()
    /**
     * Sends the trip, segment, tariff, seat count and options together with the profile's client
     * and contact data.
     */
    fun addClientTripRequest(
        tripId: String,
        segmentId: String,
        tariffId: String,
        comment: String,
        seatsCount: String,
        profile: Profile,
        optionList: List<TripOptionsItem>,
        listener: RequestCallbackListener
    )

    fun ownTripListRequest(profile: Profile, type: String, listener: RequestCallbackListener)
    fun rejectTripRequest(profile: Profile, tripId: String, listener: RequestCallbackListener)
    fun tripListRequest(profile: Profile, type: String, listener: RequestCallbackListener)
    fun tripInfoRequest(tripId: String, profile: Profile, listener: RequestCallbackListener)
}
