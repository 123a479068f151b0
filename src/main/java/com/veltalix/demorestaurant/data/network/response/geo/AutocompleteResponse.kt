/*
 * Autocomplete reply: Gson fills the results list, and the other reply fields come from
 * BaseGeoResponse.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseGeoResponse

class AutocompleteResponse: BaseGeoResponse(){
	@SerializedName("results")
	var results: List<AutocompleteItem> = listOf()
}
