/*
 * Carries one dock record in result, which has no default and is non-null, alongside the shared
 * base response.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class GetDockResponse(val result: DockInfo) : BaseResponse()
