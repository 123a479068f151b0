/*
 * Converts network segment items into Segment models one field at a time. It parses the cost
 * string and copies any tariffs into TripTariff objects, filling null tariff fields with defaults.
 * The list method calls the single-item mapping once per element.
 */
package com.veltalix.demorestaurant.data.storage.mappers.trip

import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.TripTariff
import com.veltalix.demorestaurant.data.network.response.trip.SegmentsItem
import com.veltalix.demorestaurant.data.storage.EntityMapper

class SegmentItemToSegmentMapper : EntityMapper<SegmentsItem, Segment> {

    override fun responseToCached(item: SegmentsItem): Segment {
        val segment = Segment()
        segment.apply {
            segmentId = item.segmentId
            start = item.startPointId
            end = item.endPointId
            startLabel = item.startPointLabel
            endLabel = item.endPointLabel
            // A cost that does not parse becomes 0.0, so "abc" gives 0.0 and "12.5" gives 12.5.
            segmentCost = item.cost.toDoubleOrNull() ?: 0.0
            busySeats = item.numberOfBusySeats

            // When tariffs is null, tariffList is not assigned and keeps whatever value Segment()
            // gives it.
            if (item.tariffs != null) {
                val tariffList = arrayListOf<TripTariff>()
                for (tariff in item.tariffs) {
                    // A missing id or cost becomes "0", and a missing name or description becomes
                    // "".
                    val tripTariff = TripTariff(
                        tariff.id ?: "0",
                        tariff.cost ?: "0",
                        tariff.name ?: "",
                        tariff.description ?: ""
                    )
                    tariffList.add(tripTariff)
                }
                this.tariffList = tariffList
            }

        }
        return segment
    }

    /**
     * The output keeps the input order; an empty input gives an empty list.
     */
    override fun responseToCachedList(list: List<SegmentsItem>): List<Segment> {

        val segmentList = ArrayList<Segment>()
        for (segment in list as List<SegmentsItem>)
            segmentList.add(responseToCached(segment))
        return segmentList
    }
}
