/*
 * Connects the address and shop selection dialog to the activity's presenter. The dialog asks
 * whether the cart is empty and whether product remainders are available, and it reports the
 * chosen address, which is handled according to its concrete type.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.ui.dialog.address_shop_selection.AddressShopSelectionDialog

internal class AddressUpdatedListener(private val activity: MainProviderActivity) : AddressShopSelectionDialog.OnAddressUpdatedListener {
    override fun cartListIsEmpty(): Boolean {
        return activity.presenter.getCartList(activity.presenter.tariffId!!).isEmpty()
    }

    /**
     * The address id is resolved with the delivery type already stored on the order, not with one
     * supplied by the dialog.
     */
    override fun checkProductRemainders(address: Point): Boolean {
        return activity.presenter.checkRemaindersAvailable(activity.presenter.getNewAddressId(address, activity.presenter.order.deliveryType))
    }

    override fun onAddressSelected(address: Point, deliveryType: String) {
        if (address is Address) {
            // These two use types open the autocomplete dialog instead of going to the presenter.
            // Point subtypes other than Address and ProviderAddress are ignored.
            if (address.useType == "FAKE" || address.useType == "SELECT_ON_THE_MAP") {
                activity.openAutocompleteDialog(address)
            } else {
                activity.presenter.handleSelectedAddress(address, activity.presenter.getNewAddressId(address, deliveryType))
            }
        } else if (address is ProviderAddress) {
            // The third argument is true when remainders are not available for this address id.
            activity.presenter.setAddress(address, deliveryType, !activity.presenter.checkRemaindersAvailable(address.addressId))
        }
    }
}
