/*
 * Wraps agreement page content in a mutable, nullable result field.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.info_pages

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class AgreementPageResponse(
   var result : AgreementPageResult? = null
) : BaseResponse()
