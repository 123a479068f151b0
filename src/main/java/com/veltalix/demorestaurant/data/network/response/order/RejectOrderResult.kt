/*
 * The JSON reject_result key maps to rejectResult, an integer that defaults to 0 when absent.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class RejectOrderResult(@SerializedName("reject_result") val rejectResult: Int = 0)
