/*
 * Holds the outcome of a trip rejection: the resulting payment and its status, plus the affected
 * segment and client ids, each null if absent.
 */
package com.veltalix.demorestaurant.data.network.response.trip

import com.google.gson.annotations.SerializedName

data class RejectTripResult(
    @SerializedName("payment_status")
    val paymentStatus: String? = null,
    @SerializedName("payment")
    val payment: String? = null,
    @SerializedName("segment_id")
    val segmentId: Int? = null,
    @SerializedName("client_id")
    val clientId: Int? = null
)
