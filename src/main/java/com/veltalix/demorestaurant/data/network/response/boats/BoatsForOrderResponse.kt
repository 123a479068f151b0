/*
 * Wraps the boats-for-order result in the shared BaseResponse type; result stays null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.boats

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class BoatsForOrderResponse(
        val result: BoatsForOrderResult? = null
) : BaseResponse()
