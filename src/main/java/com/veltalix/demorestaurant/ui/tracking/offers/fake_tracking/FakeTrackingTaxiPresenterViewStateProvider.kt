package com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds the provider by the name "<Presenter>$$ViewStateProvider".
class `FakeTrackingTaxiPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        // Returns the view-state class that Moxy generates for FakeTrackingTaxiView.
        return `FakeTrackingTaxiView$$State`()
    }
}
