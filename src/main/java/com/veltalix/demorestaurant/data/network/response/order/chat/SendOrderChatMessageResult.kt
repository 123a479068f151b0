/*
 * Carries the is_sent flag; isSent stays null when that key is absent or null.
 */
package com.veltalix.demorestaurant.data.network.response.order.chat

import com.google.gson.annotations.SerializedName

data class SendOrderChatMessageResult(
    @SerializedName("is_sent") val isSent: Boolean? = null
)
