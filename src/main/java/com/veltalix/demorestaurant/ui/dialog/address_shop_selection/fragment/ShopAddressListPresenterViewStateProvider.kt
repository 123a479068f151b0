/*
 * Hands Moxy a new ShopAddressListView$$State each time it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShopAddressListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ShopAddressListView$$State`()
}
