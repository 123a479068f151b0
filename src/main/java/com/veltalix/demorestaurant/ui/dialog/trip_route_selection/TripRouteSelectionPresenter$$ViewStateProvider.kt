/*
 * Hands Moxy a new TripRouteSelectionView$$State, through which the presenter's viewState calls
 * pass.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TripRouteSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `TripRouteSelectionView$$State`()
}
