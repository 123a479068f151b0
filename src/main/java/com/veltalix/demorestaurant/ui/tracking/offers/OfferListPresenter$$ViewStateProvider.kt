/*
 * Supplies Moxy with a new OfferListView$$State whenever it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `OfferListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView>? {
        return `OfferListView$$State`()
    }
}
