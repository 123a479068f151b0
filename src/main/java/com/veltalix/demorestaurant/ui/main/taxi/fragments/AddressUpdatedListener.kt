package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.ui.dialog.address_selection.AddressSelectionDialog

/**
 * The stops dialog edits the addresses after the pickup; the pickup stays first.
 */
internal class AddressUpdatedListener(private val fragment: MainFragment) : AddressSelectionDialog.OnAddressUpdatedListener {
    override fun onAddressesUpdated(addresses: List<Address>) {
        // Needs at least the pickup at index 0. The dialog's list replaces every stop after it.
        fragment.addressList = (listOf(fragment.addressList[0]) + addresses).toMutableList()
        fragment.presenter.updateAddresses(fragment.addressList, true)
    }
}
