/*
 * Extends BaseResponse with the update outcome as a nullable string result.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class UpdateOrderResponse(val result: String? = null) : BaseResponse()
