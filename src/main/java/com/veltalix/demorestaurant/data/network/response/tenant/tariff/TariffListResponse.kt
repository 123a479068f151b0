/*
 * Wraps a tariff list in result, empty when the key is missing.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class TariffListResponse(
    val result: List<TariffResponse> = emptyList()
) : BaseResponse()
