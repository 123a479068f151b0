/*
 * Supplies the Moxy view state for OwnAddressPresenter: an OwnAddressView$$State that queues and
 * replays its view commands.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `OwnAddressPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `OwnAddressView$$State`()
    }
}
