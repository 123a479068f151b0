/*
 * Supplies Moxy with a new TrackingView$$State as the view state for TrackingPresenter.
 */
package com.veltalix.demorestaurant.ui.tracking

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TrackingPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `TrackingView$$State`()
    }
}
