/*
 * Describes one referral entry, keyed by referral_id and city_id, with is_activate read as a
 * nullable integer flag.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

/**
 * Because code is typed Any, Gson fills it with whatever JSON shape arrives, so callers must check
 * its type.
 */
data class ReferralSystemItem(
    val code: Any? = null,
    val content: String? = null,
    val name: String? = null,
    val text: String? = null,
    val title: String? = null,
    @SerializedName("is_activate")
    val isActivate: Int? = null,
    @SerializedName("referral_id")
    val referralId: Int? = null,
    @SerializedName("city_id")
    val cityId: Int? = null
)
