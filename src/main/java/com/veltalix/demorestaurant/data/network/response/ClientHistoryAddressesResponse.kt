/*
 * Response carrying the client's address history list, which defaults to empty.
 */
package com.veltalix.demorestaurant.data.network.response

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ClientHistoryAddressesResponse (
    val result: List<ClientHistoryResult> = emptyList()
) : BaseResponse()
