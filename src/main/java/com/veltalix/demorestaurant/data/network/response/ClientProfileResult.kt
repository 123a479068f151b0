/*
 * Unwraps the client_profile key of a profile response into a ClientProfile, which stays null when
 * the key is missing.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile

data class ClientProfileResult (
        @SerializedName("client_profile")
        var clientProfile: ClientProfile? = null
)
