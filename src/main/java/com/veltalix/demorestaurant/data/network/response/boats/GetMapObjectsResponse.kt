/*
 * Extends the base response with an optional map-objects payload that defaults to null.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class GetMapObjectsResponse(
    val result: GetMapObjects? = null
) : BaseResponse()
