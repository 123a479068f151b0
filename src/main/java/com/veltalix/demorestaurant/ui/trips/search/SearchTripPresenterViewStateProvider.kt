/*
 * Gives Moxy a new `SearchTripView$$State` to serve as SearchTripPresenter's viewState.
 */
package com.veltalix.demorestaurant.ui.trips.search

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SearchTripPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `SearchTripView$$State`()
}
