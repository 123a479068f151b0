/*
 * Describes one tariff by id, with its summary cost before and after discount.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

data class TariffsItem(

    @SerializedName("summary_cost")
    var summaryCost: Double = 0.0,

    @SerializedName("tariff_id")
    var tariffId: Int = 0,

    @SerializedName("summary_cost_no_discount")
    var summaryCostNoDiscount: Double = 0.0,

    @SerializedName("is_fix")
    var isFix: Boolean? = null

)
