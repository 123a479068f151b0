/*
 * Response body whose result field carries a BoatResult, extending BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class GetBoatResponse(
    val result: BoatResult
) : BaseResponse()
