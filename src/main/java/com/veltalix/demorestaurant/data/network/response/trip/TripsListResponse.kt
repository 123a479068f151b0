/*
 * Adds decoded trip items and a server time to the base response fields.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class TripsListResponse : BaseResponse() {

    @SerializedName("result")
    val result: List<TripInfoItem> = emptyList()


    /**
     * The setter is private, so only Gson's reflection assigns it.
     */
    @SerializedName("current_time")
    var currentTime: Long? = null
        private set
}
