package com.veltalix.demorestaurant.data.network.response.tenant

/**
 * The company page as HTML; null when the server sends none.
 */
class CompanyInfoResult(
    val result: String? = null
)
