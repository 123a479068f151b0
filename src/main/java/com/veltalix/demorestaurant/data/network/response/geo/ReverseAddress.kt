/*
 * Address nested in AutocompleteItem and ResultsItem: city, street, house, housing, porch and
 * label text, plus lat and lon coordinates.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so any key missing from the JSON stays null.
 */
data class ReverseAddress(

    @SerializedName("city")
	var city: String? = null,

    @SerializedName("housing")
	var housing: String? = null,

    @SerializedName("porch")
	var porch: String? = null,

    @SerializedName("street")
	var street: String? = null,

    @SerializedName("lon")
	var lon: Double? = null,

    @SerializedName("label")
	var label: String? = null,

    @SerializedName("house")
	var house: String? = null,

    @SerializedName("lat")
	var lat: Double? = null,

)
