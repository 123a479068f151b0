package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress

/**
 * A provider address that takes no orders now stays selected, but the user is told why (its own
 * message, or the general out-of-zone text).
 */
suspend fun checkProviderAddressEnabled(presenter: MainProviderPresenter, address: ProviderAddress) {
    // An enabled address passes silently; only a disabled one reaches the popup.
    if (!address.isAddressEnabled) {
        presenter.setAddressPopup(address)
    }
}
