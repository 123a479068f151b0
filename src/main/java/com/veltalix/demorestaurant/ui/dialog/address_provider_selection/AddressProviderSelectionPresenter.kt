/*
 * Moxy presenter that passes the dialog's address lookups and working-hours queries straight to
 * ShopRepository and keeps no state of its own.
 */
package com.veltalix.demorestaurant.ui.dialog.address_provider_selection

import android.content.Context
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import moxy.MvpPresenter

/**
 * Презентер для AddressProviderSelectionDialog
 */
class AddressProviderSelectionPresenter constructor(
    val context: Context,
    private val shopRepository: ShopRepository
) : MvpPresenter<AddressProviderSelectionView>() {


    /**
     * May return null; the dialog applies !! to the result, so null throws there.
     */
    fun getProviderAddress(addressId: String): ProviderAddress? {
        return shopRepository.getProviderAddress(addressId)
    }


    fun getWorkingHours(address: ProviderAddress): Pair<String, String> {
        return shopRepository.getWorkingHours(address)
    }
}
