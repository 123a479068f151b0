/*
 * Extends BaseResponse with one optional ProviderNewsResult, null when missing.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProviderNewsResponse(
    val result: ProviderNewsResult? = null
) : BaseResponse()
