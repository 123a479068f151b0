/*
 * Plain in-memory model of one trip leg, not a Room entity, holding the ids and labels of its end
 * points, busy seats, cost, tariffs and addresses. The first constructor copies ids and labels
 * from two TripPoint objects. The second sets only the labels and seats, so start and end stay
 * null.
 */
package com.veltalix.demorestaurant.data.model.trip

class Segment() {
    var id: Long = 0
    var tripId: String = ""
    var segmentId: String = ""
    var segmentCost: Double = 0.0
    var startLabel: String = ""
    var endLabel: String = ""
    var busySeats: String = ""
    var tariffList: List<TripTariff> = emptyList()
    var addressList: List<TripPoint> = emptyList()
    var start: String? = null
    var end: String? = null

    constructor(start: TripPoint, end: TripPoint) : this() {
        this.start = start.pointId
        this.end = end.pointId
        this.startLabel = start.label
        this.endLabel = end.label
    }
    constructor(startLabel:String, endLabel:String, seats: String) : this() {
        this.startLabel = startLabel
        this.endLabel = endLabel
        this.busySeats = seats
    }


    // Segments are equal when they connect the same points, in either direction
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(javaClass != other?.javaClass) return false

        other as Segment

        // Only start and end are compared: labels, seats, cost and lists are ignored, so two
        // segments built with the label constructor (both ids null) compare equal.
        if (this.start != other.start && this.start != other.end) return false
        if (this.end != other.end && this.end != other.start) return false

        return true
    }

    // Order-independent, to stay consistent with equals
    override fun hashCode(): Int {
        var result = start?.hashCode() ?: 0
        result += end?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        return "Segment(tripId='$tripId', segmentId='$segmentId', segmentCost=$segmentCost, startLabel='$startLabel', endLabel='$endLabel', seats='$busySeats', start=$start, end=$end, addressList=$addressList)"
    }

}
