/*
 * Extends BaseResponse with one optional ProvidersResult, null when missing.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProvidersResponse(
    val result: ProvidersResult? = null
)  : BaseResponse()
