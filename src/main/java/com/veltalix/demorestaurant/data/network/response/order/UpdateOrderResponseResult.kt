/*
 * Extends BaseResponse with an integer result that is 0 unless the payload sets it.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class UpdateOrderResponseResult (val result: Int = 0) : BaseResponse()
