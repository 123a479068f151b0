/*
 * Reply to a card deletion; result stays null if none is supplied.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class DeleteCardResponse(
    val result: Boolean? = null
) : BaseResponse()
