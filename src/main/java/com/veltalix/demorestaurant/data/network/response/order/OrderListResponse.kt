/*
 * Wraps a parsed order list with the shared reply fields from BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class OrderListResponse(
    val result: OrderListResult? = null): BaseResponse()
