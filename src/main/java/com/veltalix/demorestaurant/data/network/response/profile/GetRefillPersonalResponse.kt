/*
 * Data class wrapping a reply whose result holds a GetRefillPersonalResult, or null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class GetRefillPersonalResponse(
        val result: GetRefillPersonalResult? = null
) : BaseResponse()
