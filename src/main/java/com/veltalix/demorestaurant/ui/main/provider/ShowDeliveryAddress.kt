package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Address

/**
 * The "delivery" tag is passed to the view, which shows the given address with it.
 */
fun MainProviderPresenter.showDeliveryAddress(address: Address) = with(viewState) {
    showAddress(
        address = address,
        fragmentTag = "delivery"
    )
}
