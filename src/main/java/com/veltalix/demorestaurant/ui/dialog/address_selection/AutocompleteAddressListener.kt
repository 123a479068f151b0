/*
 * Appends the address picked in AutocompleteDialog to the owning AddressSelectionDialog's list and
 * refreshes its adapter.
 */
package com.veltalix.demorestaurant.ui.dialog.address_selection

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.dialog.autocomplete.AutocompleteDialog

class AutocompleteAddressListener(private val dialog: AddressSelectionDialog)
    : AutocompleteDialog.OnAddressSelectedListener {

    override fun onAddressSelected(address: Address, index: Int) {
        // Map-selection results are skipped; index is ignored and the address always goes last.
        if (address.useType != "SELECT_ON_THE_MAP") {
            dialog.addressList.add(address)
            dialog.adapter?.setItems(dialog.addressList)
        }
    }
}
