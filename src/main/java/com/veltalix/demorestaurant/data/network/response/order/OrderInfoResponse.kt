/*
 * Carries the order payload in result, beside whatever fields BaseResponse adds.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class OrderInfoResponse (
    val result : OrderInfoResult? = null
) : BaseResponse()
