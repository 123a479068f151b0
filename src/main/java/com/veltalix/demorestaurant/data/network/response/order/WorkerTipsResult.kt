/*
 * Holds the tip read from the JSON key tip_for_worker; it stays null when that key is missing.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class WorkerTipsResult(
    @SerializedName("tip_for_worker") val tipForWorker: Int? = null
)
