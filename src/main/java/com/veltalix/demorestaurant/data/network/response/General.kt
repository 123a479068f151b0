/*
 * Route summary with a nullable line given as lists of numbers, plus summary time and distance
 * that default to 0.0.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class General {

    @SerializedName("routeLine")
    var routeLine: List<List<Double>>? = null

    @SerializedName("summary_time")
    var summaryTime: Double = 0.0

    @SerializedName("summary_distance")
    var summaryDistance: Double = 0.0
}
