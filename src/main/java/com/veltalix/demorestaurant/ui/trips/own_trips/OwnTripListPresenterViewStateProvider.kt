/*
 * Supplies the Moxy view state that queues and replays commands for OwnTripListView.
 */
package com.veltalix.demorestaurant.ui.trips.own_trips

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `OwnTripListPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `OwnTripListView$$State`()
    }
}
