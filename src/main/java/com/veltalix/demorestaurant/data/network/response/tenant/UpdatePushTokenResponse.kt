/*
 * Adds an optional string result to the fields inherited from BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class UpdatePushTokenResponse(val result: String? = null) : BaseResponse()
