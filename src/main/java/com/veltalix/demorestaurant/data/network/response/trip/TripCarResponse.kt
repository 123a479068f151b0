/*
 * Gson model of the car assigned to a trip: name and carId are non-null strings, while color,
 * gosNumber and photo may be null.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

class TripCarResponse(

	@field:SerializedName("color")
	val color: String? = null,

	@field:SerializedName("gos_number")
	val gosNumber: String? = null,

	@field:SerializedName("name")
	val name: String = "",

	@field:SerializedName("photo")
	val photo: String? = null,

	@field:SerializedName("car_id")
	val carId: String = ""
)
