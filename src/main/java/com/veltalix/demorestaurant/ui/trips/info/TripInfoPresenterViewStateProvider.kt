/*
 * Gives Moxy a TripInfoView$$State instance, cast to MvpViewState, as the presenter's view state.
 */
package com.veltalix.demorestaurant.ui.trips.info

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TripInfoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `TripInfoView$$State`() as MvpViewState<out MvpView>
    }
}
