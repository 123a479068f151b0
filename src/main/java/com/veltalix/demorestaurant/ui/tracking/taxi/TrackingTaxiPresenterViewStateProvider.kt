/*
 * Supplies Moxy with a new TrackingTaxiView$$State instance as the view state for
 * TrackingTaxiPresenter.
 */
package com.veltalix.demorestaurant.ui.tracking.taxi

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TrackingTaxiPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `TrackingTaxiView$$State`()
    }
}
