/*
 * Gson maps the JSON cost_result key into costResult, which stays null when the key is absent.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class PrepareOrderResult(
    @SerializedName("cost_result")
    val costResult: CostResult? = null,
)
