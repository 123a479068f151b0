/*
 * Gson model of a passenger's booking summary: name parts, the seats string and payment fields,
 * all nullable.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

/**
 * passenger is typed Any?, so Gson keeps whatever JSON shape arrives, and callers must check its
 * runtime type.
 */
class TripClientInfo(

	@field:SerializedName("passenger")
	val passenger: Any? = null,

	@field:SerializedName("payment_status")
	val paymentStatus: String? = null,

	@field:SerializedName("passenger_last_name")
	val passengerLastName: String? = null,

	@field:SerializedName("payment")
	val payment: String? = null,

	@field:SerializedName("seats")
	val seats: String? = null,

	@field:SerializedName("passenger_name")
	val passengerName: String? = null,

	@field:SerializedName("passenger_second_name")
	val passengerSecondName: String? = null
)
