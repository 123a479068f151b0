/*
 * Holds an accept reply read from snake_case JSON keys; every field is nullable with a null
 * default.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

data class AcceptResult(
    @SerializedName("need_profile") val needProfile: Int? = null,
    @SerializedName("client_profile") val clientProfile: AcceptedProfile? = null,
    @SerializedName("bonus_system") val bonusSystem: BonusSystem? = null,
    @SerializedName("accept_result") val acceptResult: Int? = null)
