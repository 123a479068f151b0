/*
 * Payload of a profile update reply, mapped from the client_profile and update_result JSON keys.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.order.ClientProfile

data class UpdateProfileResult(

    @SerializedName("client_profile")
    val clientProfile: ClientProfile? = null,

    @SerializedName("update_result")
    val updateResult: Int = 0,

    )
