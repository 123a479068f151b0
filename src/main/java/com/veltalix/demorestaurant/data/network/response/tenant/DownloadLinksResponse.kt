/*
 * Response envelope that adds an optional, mutable download links result to the base response.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class DownloadLinksResponse(
    var result: DownloadLinksResult? = null
) : BaseResponse()
