/*
 * Holds two optional promo ids; the JSON code_id key maps to codeId, and absent keys stay null.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName

data class PromoInfoResponse(val id: Int? = null, @SerializedName("code_id")val codeId: Int? = null)
