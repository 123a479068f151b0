/*
 * Product offers payload: optional BaseMeta metadata plus a nullable list of ProductItem entries.
 */
package com.veltalix.demorestaurant.data.network.response.shop

import com.veltalix.demorestaurant.data.network.response.base.BaseMeta

data class GetProductOffersResult(
    val meta: BaseMeta? = null,
    val items: List<ProductItem>? = null,
)
