/*
 * Same shape as AutocompleteItem: the address, distance and type of one result, all nullable.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class ResultsItem(

    @SerializedName("address")
	var address: ReverseAddress? = null,

    @SerializedName("distance")
	var distance: Double? = null,

    @SerializedName("type")
	var type: String? = null

)
