/*
 * Pairs the BaseResponse fields with an optional city list under result.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class TenantCityResult(val result: TenantCityResponse? = null) : BaseResponse()
