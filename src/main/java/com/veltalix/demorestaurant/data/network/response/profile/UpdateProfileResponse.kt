/*
 * Wraps the profile update reply; result is null when none is sent.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class UpdateProfileResponse(
    val result: UpdateProfileResult? = null,
) : BaseResponse()
