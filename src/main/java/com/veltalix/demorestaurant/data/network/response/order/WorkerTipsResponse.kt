/*
 * Extends BaseResponse with a nullable WorkerTipsResult carried in result.
 */
package com.veltalix.demorestaurant.data.network.response.order

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class WorkerTipsResponse(val result: WorkerTipsResult? = null): BaseResponse()
