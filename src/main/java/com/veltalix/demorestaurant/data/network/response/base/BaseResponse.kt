package com.veltalix.demorestaurant.data.network.response.base

import com.google.gson.annotations.SerializedName

/**
 * Envelope shared by the platform's answers: code 0 means success, any other code comes with the
 * reason in info. Subclasses add their own result.
 */
open class BaseResponse {
    /**
     * A reply without a "code" key keeps the default 0 and so reads as success.
     */
    @SerializedName("code")
    val code: Int = 0

    @SerializedName("info")
    val info: String = ""
}
