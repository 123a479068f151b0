/*
 * Hands Moxy a new AddressProviderSelectionView$$State whenever it needs the view state for
 * AddressProviderSelectionPresenter.
 */
package com.veltalix.demorestaurant.ui.dialog.address_provider_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Provider для AddressProviderSelectionPresenter
 */
class `AddressProviderSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `AddressProviderSelectionView$$State`()
    }
}
