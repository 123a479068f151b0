/*
 * Adds a nullable client balances result on top of BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ClientBalancesResponse(
        var result: ClientBalancesResult? = null) : BaseResponse()
