package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.Product

/**
 * Shows a product again after its cart count was re-read against the stock of the newly
 * selected provider address.
 */
suspend fun checkProductRemainder(presenter: MainProviderPresenter, product: Product) {
    // Nothing is re-read here; the product is only handed to the presenter to show again.
    presenter.showUpdatedProduct(product)
}
