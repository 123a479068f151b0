/*
 * Gson model of one client's booking on a trip segment, with its seat count, payment state and
 * records of who created and last updated it.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

/**
 * clientPassengerId is typed Any?, so Gson fills it with whatever JSON type arrives, such as a
 * string, number or map; countOfReservedSeats is the only non-null field.
 */
data class TripClient(

	@field:SerializedName("client_passenger_id")
	val clientPassengerId: Any? = null,

	@field:SerializedName("trip_id")
	val tripId: String? = null,

	@field:SerializedName("is_active")
	val isActive: Int? = null,

	@field:SerializedName("count_of_reserved_seats")
	val countOfReservedSeats: String = "",

	@field:SerializedName("payment_status")
	val paymentStatus: String? = null,

	@field:SerializedName("created_at")
	val createdAt: Int? = null,

	@field:SerializedName("created_by")
	val createdBy: String? = null,

	@field:SerializedName("client_id")
	val clientId: String? = null,

	@field:SerializedName("updated_at")
	val updatedAt: Int? = null,

	@field:SerializedName("updated_by")
	val updatedBy: String? = null,

	@field:SerializedName("payment")
	val payment: String? = null,

	@field:SerializedName("updated_by_id")
	val updatedById: Int? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("created_by_id")
	val createdById: Int? = null,

	@field:SerializedName("segment_id")
	val segmentId: String? = null
)
