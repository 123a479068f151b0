/*
 * Describes one car by its driver callsign, position, class and payment. Gson's SerializedName
 * maps the snake_case keys onto these properties, and coordinates are kept as strings.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Each property is a mutable, nullable var with a default of null.
 */
data class CarsItem(

	@SerializedName("car_lon")
	var carLon: String? = null,

	@SerializedName("car_is_free")
	var carIsFree: Int? = null,

	@SerializedName("driver_callsign")
	var driverCallsign: String? = null,

	@SerializedName("car_lat")
	var carLat: String? = null,

	@SerializedName("car_number")
	var carNumber: String? = null,

	var degree: String? = null,

	var distance: Int? = null,

	var payment: String? = null,

	@SerializedName("car_class")
	var carClass: String? = null,

	@SerializedName("car_info")
	var carInfo: String? = null,

	@SerializedName("car_id")
	var carId: String? = null
)
