/*
 * Wraps a ping reply: the shared BaseResponse fields plus a Time value under result.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class PingResponse(
    var result: Time? = null
): BaseResponse()
