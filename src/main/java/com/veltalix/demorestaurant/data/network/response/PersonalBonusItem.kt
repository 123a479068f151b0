/*
 * Pairs a bonus name with a numeric bonus value, both nullable and null by default.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

data class PersonalBonusItem(
    @SerializedName("bonus_name")
    val bonusName: String? = null,

    @SerializedName("bonus_value")
    val bonusValue: Double? = null

)
