/*
 * Combines rent and dock parts with totals from JSON keys summary_cost and summary_time; only
 * currency is non-null.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.google.gson.annotations.SerializedName

data class DetailCostInfo(
    val rent: BoatRent? = null,
    val dock: DockPriceResult? = null,
    @SerializedName("summary_cost")
    val summaryCost: String? = null,
    @SerializedName("summary_time")
    val summaryTime: String? = null,
    val currency: String
)
