/*
 * Distance-matrix metadata: the query identifiers, a version string and a numeric timestamp, each
 * left null when its key is missing.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class DistanceMatrix(

	@SerializedName("query")
	val query: DistanceMatrixQuery? = null,

	@SerializedName("version")
	val version: String? = null,

	@SerializedName("timestamp")
	val timestamp: Long? = null
)
