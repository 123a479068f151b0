package com.veltalix.demorestaurant.ui.dialog.address_provider_selection

import moxy.viewstate.MvpViewState

/**
 * Стейт для AddressProviderSelectionView
 */
class `AddressProviderSelectionView$$State` : MvpViewState<AddressProviderSelectionView>(), AddressProviderSelectionView {
}
