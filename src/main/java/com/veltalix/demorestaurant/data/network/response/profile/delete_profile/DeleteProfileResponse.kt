/*
 * Reply to deleting a profile, carrying a Boolean result field.
 */
package com.veltalix.demorestaurant.data.network.response.profile.delete_profile

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

data class DeleteProfileResponse(
    val result: Boolean
) : BaseResponse()
