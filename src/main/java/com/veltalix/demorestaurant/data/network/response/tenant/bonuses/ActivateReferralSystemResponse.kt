/*
 * Adds an optional referral activation payload under result to BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.bonuses

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ActivateReferralSystemResponse(val result: ActivateReferralSystemResult? = null) : BaseResponse()
