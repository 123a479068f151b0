/*
 * Holds captain data parsed by Gson; the JSON key rate_quant fills rateCount.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class Captain(
    val name: String? = null,
    val rating: String? = null,
    val photo: List<String>?,
    @SerializedName("rate_quant")
    val rateCount: String? = null
)
