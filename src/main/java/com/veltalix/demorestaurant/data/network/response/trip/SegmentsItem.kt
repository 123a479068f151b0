/*
 * Gson model of one trip segment between a labelled start and end point, with its cost, busy-seat
 * count and optional tariff list.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

/**
 * cost and tariffs have no annotation, so Gson matches them by property name; numeric values are
 * kept as strings.
 */
data class SegmentsItem(

	@field:SerializedName("end_point_label")
	val endPointLabel: String = "B",

	val cost: String = "0",

	@field:SerializedName("end_point_id")
	val endPointId: String = "0",

	@field:SerializedName("start_point_label")
	val startPointLabel: String = "A",

	@field:SerializedName("number_of_busy_seats")
	val numberOfBusySeats: String = "0",

	val tariffs: List<SegmentTariffItem>? = null,

	@field:SerializedName("start_point_id")
	val startPointId: String = "0",

	@field:SerializedName("segment_id")
	val segmentId: String = "0"
)
