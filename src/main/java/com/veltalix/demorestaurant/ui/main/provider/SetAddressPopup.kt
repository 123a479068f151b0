/*
 * Shows a popup for an address outside the delivery polygon, preferring the address's own
 * non-empty disabled message over the default string.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress

suspend fun MainProviderPresenter.setAddressPopup(address: BaseAddress) {
    var message: String? = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
    // The cast requires a ProviderAddress; any other BaseAddress throws.
    if ((address as ProviderAddress).disabledAddressMessage != null && address.disabledAddressMessage?.isNotEmpty() == true) {
        message = address.disabledAddressMessage
    }
    message?.let { viewState.showPopup(it) }
}
