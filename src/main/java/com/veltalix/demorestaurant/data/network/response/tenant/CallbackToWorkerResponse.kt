/*
 * Response envelope that adds an optional callback-to-worker result to the base response fields.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class CallbackToWorkerResponse (
        val result: CallbackToWorkerResult? = null
): BaseResponse()
