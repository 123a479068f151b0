/*
 * Extends BaseResponse with one optional SearchProductListResult, null when missing.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseResponse

class SearchProductListResponse : BaseResponse() {
   val result: SearchProductListResult? = null
}
