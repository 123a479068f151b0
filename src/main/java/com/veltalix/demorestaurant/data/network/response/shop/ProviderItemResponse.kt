/*
 * Adds an optional ProviderItemResult payload, null when absent, to BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ProviderItemResponse(
    val result: ProviderItemResult? = null
) : BaseResponse()
