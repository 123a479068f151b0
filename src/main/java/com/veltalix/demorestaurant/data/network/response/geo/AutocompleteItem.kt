/*
 * Gson model for one autocomplete hit: an address, its distance and a type string, each null when
 * its key is missing.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

data class AutocompleteItem(

    @SerializedName("address")
	var address: ReverseAddress? = null,

    @SerializedName("distance")
	var distance: Double? = null,

    @SerializedName("type")
	var type: String? = null

)
