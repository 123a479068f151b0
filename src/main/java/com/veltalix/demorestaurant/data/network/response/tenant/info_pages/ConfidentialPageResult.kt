/*
 * Holds confidential page text as a single nullable string field.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.info_pages

class ConfidentialPageResult(
    val result : String? = null
)
