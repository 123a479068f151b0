package com.veltalix.demorestaurant.ui.tracking.boat

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Moxy provider that supplies the view state for TrackingBoatPresenter.
 */
open class `TrackingBoatPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        // Each request gets a new TrackingBoatView$$State. The class is open so it can be
        // subclassed.
        return `TrackingBoatView$$State`()
    }
}
