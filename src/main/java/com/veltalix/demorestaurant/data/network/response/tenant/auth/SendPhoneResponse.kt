/*
 * Adds an optional SendPhone payload, with a public setter, to BaseResponse.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.auth

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class SendPhoneResponse(var result: SendPhone? = null) : BaseResponse()
