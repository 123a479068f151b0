/*
 * Holds the car and driver data of an order as Gson reads it: position, heading, speed, driver
 * contact and photos.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

/**
 * Each property defaults to null, so absent keys stay null; raiting, degree and speed bind to JSON
 * keys spelled the same, and carTenantCompanyName takes whatever JSON type arrives.
 */
data class CarData(

	@field:SerializedName("car_lon")
	val carLon: Double? = null,

	@field:SerializedName("car_time")
	val carTime: Int? = null,

	val raiting: Double? = null,

	@field:SerializedName("driver_fio")
	val driverFio: String? = null,

	@field:SerializedName("car_lat")
	val carLat: Double? = null,

	@field:SerializedName("car_additional_field")
	val carAdditionalField: String? = null,

	val degree: Float? = null,

	@field:SerializedName("driver_phone")
	val driverPhone: String? = null,

	@field:SerializedName("car_tenant_company_name")
	val carTenantCompanyName: Any? = null,

	@field:SerializedName("car_photo")
	val carPhoto: String? = null,

	@field:SerializedName("driver_photo")
	val driverPhoto: String? = null,

	val speed: Float? = null,

	@field:SerializedName("car_description")
	val carDescription: String? = null
)
