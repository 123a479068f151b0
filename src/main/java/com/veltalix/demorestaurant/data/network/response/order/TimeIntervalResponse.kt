/*
 * Mutable Gson target for a time interval: the id, order id and soon time are nullable strings or
 * numbers.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

class TimeIntervalResponse {
    @SerializedName("id")
    var intervalId: String? = null
    /**
     * The JSON payment_id key is read into orderId.
     */
    @SerializedName("payment_id")
    var orderId: Long? = null
    @SerializedName("soon_time")
    var soonTime: String? = null
    /**
     * Starts empty, though a JSON null can still overwrite it.
     */
    var date: String = ""
    var value: String = ""
    var type: String = ""
}
