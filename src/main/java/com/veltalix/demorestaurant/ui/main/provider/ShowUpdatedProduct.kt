/*
 * Forwards an updated product to the view, casting it to Product, so any other IHasId throws.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product

suspend fun MainProviderPresenter.showUpdatedProduct(product: IHasId) {
    viewState.showUpdatedProduct(product as Product)
}
