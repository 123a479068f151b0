/*
 * Wraps confidential page content in a read-only, nullable result field.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.info_pages

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class ConfidentialPageResponse(
    val result : ConfidentialPageResult? = null
) : BaseResponse()
