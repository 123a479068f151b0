package com.veltalix.demorestaurant.data.model.trip

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "trips")
class Trip {
    /**
     * A value of 0 lets Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var id: Long = 0

    @ColumnInfo(name = "id")
    var tripId: String = ""

    var type: String = "TYPE_PASSENGER"

    var tripNumber: String = ""

    var departureTime: Long = 0
    // read by TripDao.getTripList(start, end)
    var destinationTime: Long = 0

    var seatsCount: Int = 0

    var occupiedSeats: Int = 0

    var statusId: String = ""

    var carId: String? = null

    var carName: String = ""

    var gosNumber: String = ""

    var color: String = ""

    var carPhoto: String = ""

    var comment: String = ""

    var currency: String = ""

    @Ignore
    var pointList: List<TripPoint> = emptyList()

    override fun toString(): String {
        return "Trip(id=$id, tripId='$tripId', tripNumber='$tripNumber', departureTime=$departureTime, seatsCount=$seatsCount, statusId='$statusId', carId=$carId, carName='$carName', gosNumber='$gosNumber', color='$color', carPhoto='$carPhoto', comment='$comment', currency='$currency', pointList=$pointList, occupiedSeats=$occupiedSeats)"
    }


}
