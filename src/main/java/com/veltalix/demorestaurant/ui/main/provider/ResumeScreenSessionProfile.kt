/*
 * On resume with an unchanged city, refreshes products for the tariff; after a city change, clears
 * the order address and cart and reruns location setup. The profile is shown either way.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.Profile
import timber.log.Timber

suspend fun MainProviderPresenter.resumeScreenSessionProfile(profile: Profile) {
    if (!cityIdWasChanged) {
        if (tariffId != null) {
            tariffId?.let { viewState.updateProductList(it) }
        } else {
            Timber.w("Tariff id is null")
            // Without a tariff the bottom container is hidden instead.
            viewState.updateBottomContainer(false)
        }
    } else {
        updateOrderProviderAddressId(null)
        tariffId?.let { clearCart(it) }
        // Location setup runs for the profile's new city, with the location service left running.
        locationSetup(getCurrentCity()?.location, andStopLocationService = false)
    }
    viewState.showProfile(profile)
}
