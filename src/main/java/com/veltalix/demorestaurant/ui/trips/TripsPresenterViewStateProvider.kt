/*
 * Supplies a new TripsView$$State for TripsPresenter each time a view state is requested.
 */
package com.veltalix.demorestaurant.ui.trips

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TripsPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TripsView$$State`()
    }
}
