/*
 * Extends BaseGeoResponse with a list of ResultsItem results; if the results key is missing, the
 * list stays empty.
 */
package com.veltalix.demorestaurant.data.network.response.geo

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseGeoResponse

class SearchResponse: BaseGeoResponse(){

    @SerializedName("results")
    var results : List<ResultsItem> = emptyList()

}
