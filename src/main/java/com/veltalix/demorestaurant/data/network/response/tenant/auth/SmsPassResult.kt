/*
 * Reads the SMS password check: accept result, optional profile flag, client profile and bonus
 * system.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.auth

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile

class SmsPassResult {

    @SerializedName("accept_result")
    var acceptResult: Int = 0
        private set

    @SerializedName("need_profile")
    var needProfile: Int? = null
        private set

    /**
     * Only field here with a public setter, so callers may replace the profile after parsing.
     */
    @SerializedName("client_profile")
    var clientProfile: ClientProfile? = null

    @SerializedName("bonus_system")
    var bonusSystem: SendSmsBonusSystem? = null
        private set
}
