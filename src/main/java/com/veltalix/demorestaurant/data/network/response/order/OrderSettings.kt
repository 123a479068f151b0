/*
 * Order settings: show_order_chat arrives as a nullable integer, not a boolean.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class OrderSettings(
    @SerializedName("show_order_chat")
    val showOrderChat: Int? = null
)
