/*
 * One parsed chat message: owner_id maps to ownerId, and any missing key leaves its field null.
 */
package com.veltalix.demorestaurant.data.network.response.order.chat

import com.google.gson.annotations.SerializedName

data class MessagesItem(
    val time: String? = null,
    val text: String? = null,
    val type: String? = null,
    @SerializedName("owner_id") val ownerId: String? = null
)
