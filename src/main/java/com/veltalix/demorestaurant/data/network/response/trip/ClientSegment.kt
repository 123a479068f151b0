/*
 * Describes a client's trip segment between two points, with its total cost.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

class ClientSegment {
    @SerializedName("id")
    var id: Int = 0
        private set
    /**
     * Reading either point throws if the JSON lacked it.
     */
    @SerializedName("start_point")
    lateinit var startPoint: TripPointItem
    @SerializedName("end_point")
    lateinit var endPoint: TripPointItem
    @SerializedName("summary_cost")
    var summaryCost: Double = 0.toDouble()
        private set
}
