/*
 * Response whose optional result holds the order costing: tariffs and route summary.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class CostingOrderResponse(
    var result: CostingOrderResult? = null
) : BaseResponse()
