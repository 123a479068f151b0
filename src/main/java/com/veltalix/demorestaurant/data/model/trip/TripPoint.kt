/*
 * Room entity for the trip_points table: one stop of a trip with its order position, address
 * parts, coordinates kept as strings, and arrival and departure times.
 */
package com.veltalix.demorestaurant.data.model.trip

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trip_points")
class TripPoint {
    @ColumnInfo(name = "uid")
    var id: Long = 0

    var tripId: String = ""

    @PrimaryKey
    @ColumnInfo(name = "id")
    var pointId: String = ""

    var position: Int = 0

    var label: String = ""

    var lat: String = ""

    var lon: String = ""

    var city: String = ""

    var cityId: String = ""

    var street: String = ""

    var arrivalTime: Long = 0

    @ColumnInfo(name = "timestamp")
    var departureTime: Long = 0

    var house: String = ""

    var housing: String = ""

    var porch: String = ""

    var apt: String = ""

    var comment: String = ""

    override fun toString(): String {
        return "TrPoint(pId='$pointId', trId='$tripId',ct='$city',str='$street', aTime=$arrivalTime, dTime=$departureTime)"
    }


}
