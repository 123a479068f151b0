/*
 * Wraps a PrepareOrderResult together with the shared fields from BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class PrepareOrderResponse(
    val result: PrepareOrderResult? = null
): BaseResponse()
