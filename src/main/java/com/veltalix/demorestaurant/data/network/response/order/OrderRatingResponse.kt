/*
 * Reply to a rating request; the result stays null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class OrderRatingResponse(
    val result: OrderRatingResult? = null
): BaseResponse()
