/*
 * Splits boats for ordering into two optional lists, read from the for_now and for_date JSON keys.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class BoatsForOrderResult(
        @SerializedName("for_now")
        val forNow: List<BoatForOrder>? = null,
        @SerializedName("for_date")
        val forDate: List<BoatForOrder>? = null
)
