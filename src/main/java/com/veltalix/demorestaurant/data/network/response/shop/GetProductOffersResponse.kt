/*
 * Wraps a product offers reply whose result holds metadata and items, or null when absent.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class GetProductOffersResponse(
        val result: GetProductOffersResult? = null
) : BaseResponse()
