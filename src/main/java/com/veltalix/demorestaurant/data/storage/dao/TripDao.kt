/*
 * Room data-access object for trips and their route points, which are kept in two tables linked by
 * tripId. Trips and points are written with REPLACE, read by id or by time windows, and cleared
 * either per trip or per table.
 */
package com.veltalix.demorestaurant.data.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint

@Dao
abstract class TripDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTrip(trip: Trip)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateTrip(trip: Trip)

    /**
     * Declared non-null, unlike getPoint.
     */
    @Query("SELECT * FROM trips WHERE id = :tripId")
    abstract fun getTrip(tripId: String): Trip

    /**
     * Same lookup as getTrip, returned as a list, so an unknown id gives an empty list.
     */
    @Query("SELECT * FROM trips WHERE id = :tripId")
    abstract fun getTripList(tripId: String): List<Trip>

    /**
     * A trip matches when its departure or its destination falls inside the inclusive window.
     * Example: with start=100 and end=200, a trip from 50 to 150 matches, but a trip from 50 to
     * 250 does not.
     */
    @Query("SELECT * FROM trips WHERE departureTime BETWEEN :start AND :end OR destinationTime BETWEEN :start AND :end")
    abstract fun getTripList(start: Long, end: Long): List<Trip>

    @Query("SELECT * FROM trips")
    abstract fun getTripList(): List<Trip>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPoint(point: TripPoint)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updatePoint(point: TripPoint)

    @Query("SELECT * FROM trip_points WHERE id = :pointId")
    abstract fun getPoint(pointId: String): TripPoint?

    @Query("SELECT * FROM trip_points WHERE tripId = :tripId")
    abstract fun getPointList(tripId: String): List<TripPoint>

    /**
     * BETWEEN includes both ends, so points stamped exactly start or end are returned; the query
     * below uses a strict >.
     */
    @Query("SELECT * FROM trip_points WHERE timestamp BETWEEN :start AND :end")
    abstract fun getPointListByInterval(start: Long, end: Long): List<TripPoint>

    /**
     * Every point after start is returned.
     */
    @Query("SELECT * FROM trip_points WHERE timestamp > :start")
    abstract fun getPointListByDeparture(start: Long): List<TripPoint>

    /**
     * This query touches only trips; points are removed through deletePointList.
     */
    @Query("DELETE FROM trips")
    abstract fun deleteTripList()

    @Query("DELETE FROM trip_points WHERE id = :pointId")
    abstract fun deletePoint(pointId: String)

    /**
     * Drops one trip's points and leaves the trip row in place.
     */
    @Query("DELETE FROM trip_points WHERE tripId = :tripId")
    abstract fun deletePointList(tripId: String)

    @Query("DELETE FROM trip_points")
    abstract fun deletePointList()
}
