/*
 * The JSON send_to key maps to sendTo; affiliate and point are typed Any, so Gson fills them with
 * generic maps, lists or primitives.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class SendToInfo(@SerializedName("send_to") val sendTo: String? = null, val affiliate: Any? = null, val point: Any? = null)
