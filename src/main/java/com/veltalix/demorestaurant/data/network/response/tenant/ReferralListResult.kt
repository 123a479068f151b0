/*
 * Holds the referral_system array; when the key is missing, the default leaves an empty list
 * rather than null.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

data class ReferralListResult(
    @SerializedName("referral_system")
    val referralSystem: List<ReferralSystemItem> = listOf()
)
