/*
 * Wraps a server reply whose result is a list of strings, defaulting to empty.
 */
package com.veltalix.demorestaurant.data.network.response.profile

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class CardListResponse(
    val result: List<String> = listOf()
) : BaseResponse()
