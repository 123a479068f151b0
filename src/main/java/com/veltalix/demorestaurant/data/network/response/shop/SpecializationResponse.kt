/*
 * Extends BaseResponse with a current time, zero by default, and a nullable result.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class SpecializationResponse: BaseResponse() {
    val currentTime: Long = 0L
    val result: SpecializationResult? = null
}
