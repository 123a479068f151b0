/*
 * Extends BaseResponse with one optional AcceptResult, null by default.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class SendSmsPasswordNewResponse(
    val result: AcceptResult? = null
) : BaseResponse()
