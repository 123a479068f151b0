/*
 * Adds an optional integer result to the fields inherited from BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.bonuses

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ReferralSystemResponse(
    val result: Int? = null
) : BaseResponse()
