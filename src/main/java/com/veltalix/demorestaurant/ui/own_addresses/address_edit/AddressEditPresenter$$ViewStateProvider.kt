/*
 * Hands Moxy a new AddressEditView$$State whenever it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.own_addresses.address_edit

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AddressEditPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `AddressEditView$$State`()
    }
}
