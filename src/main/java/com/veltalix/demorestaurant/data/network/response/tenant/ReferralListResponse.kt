/*
 * Pairs the shared BaseResponse fields with the referral payload under result, which stays null
 * when the key is absent.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ReferralListResponse(
    var result: ReferralListResult? = null
) : BaseResponse()
