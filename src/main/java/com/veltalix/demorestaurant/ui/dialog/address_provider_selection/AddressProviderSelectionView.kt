package com.veltalix.demorestaurant.ui.dialog.address_provider_selection

import moxy.MvpView

/**
 * Вью для AddressProviderSelectionDialog
 */
interface AddressProviderSelectionView : MvpView {
}
