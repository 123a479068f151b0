package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Address

/**
 * The address is passed to the view with the "delivery" delivery type.
 */
fun MainProviderPresenter.showDeliveryAddress(address: Address) = with(viewState) {
    showAddress(
        address = address,
        deliveryType = "delivery"
    )
}
