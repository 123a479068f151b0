/*
 * Same fields as Captain, but photo also defaults to null; rate_quant fills rateCount.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class CaptainForOrder(
    val name: String? = null,
    val rating: String? = null,
    val photo: List<String>? = null,
    @SerializedName("rate_quant")
    val rateCount: String? = null
)
