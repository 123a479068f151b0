/*
 * Extends BaseResponse with a nullable result carrying the order rejection outcome.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class RejectOrderResponse(val result : RejectOrderResult? = null): BaseResponse()
