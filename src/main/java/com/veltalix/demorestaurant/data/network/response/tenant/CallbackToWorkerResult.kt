/*
 * Maps the JSON key set_result onto a nullable integer field.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

class CallbackToWorkerResult(
    @SerializedName("set_result")
    val setResult: Int? = null
)
