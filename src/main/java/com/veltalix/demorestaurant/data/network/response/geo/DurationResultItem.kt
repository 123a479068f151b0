/*
 * One distance-matrix result row with an integer duration, distance and id, each nullable.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class DurationResultItem(

	@SerializedName("duration")
	val duration: Int? = null,

	@SerializedName("distance")
	val distance: Int? = null,

	@SerializedName("id")
	val id: Int? = null
)
