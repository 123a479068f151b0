/*
 * Response whose optional result holds the list of cars.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class GetCarsResponse(
        var result: GetCarsResult? = null
) : BaseResponse()
