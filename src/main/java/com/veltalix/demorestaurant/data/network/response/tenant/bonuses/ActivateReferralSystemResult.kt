/*
 * Holds a referral code and the is_activate flag, both optional and nullable.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.bonuses

import com.google.gson.annotations.SerializedName

class ActivateReferralSystemResult(
    val code: String? = null,
    @SerializedName("is_activate") val isActivate: Int? = null
)
