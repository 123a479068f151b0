/*
 * Gives Moxy a new AddressShopSelectionView$$State instance to serve as the presenter's view state
 * whenever requested.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AddressShopSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `AddressShopSelectionView$$State`()
}
