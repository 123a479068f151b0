/*
 * Query identifiers in a distance-matrix reply; SerializedName maps the snake_case keys onto
 * nullable camelCase string properties.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class DistanceMatrixQuery(

	@SerializedName("tenant_id")
	val tenantId: String? = null,

	@SerializedName("type_app")
	val typeApp: String? = null,

	@SerializedName("city_id")
	val cityId: String? = null
)
