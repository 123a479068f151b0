/*
 * Distance-matrix reply: Gson fills the metadata block and a list of duration and distance items,
 * plus the BaseGeoResponse fields.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseGeoResponse

class DistanceMatrixResponse: BaseGeoResponse(){

	@SerializedName("distancematrix")
	var distanceMatrix: DistanceMatrix? =null
		/**
		 * Gson writes fields by reflection, so the private setter only keeps other code from
		 * assigning it.
		 */
		private set

	@SerializedName("results")
	var result: List<DurationResultItem> = listOf()

	override fun toString(): String =
		"DistanceMatrixResponse(distanceMatrix=$distanceMatrix, result=$result)"
}
