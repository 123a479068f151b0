/*
 * Gives Moxy a new TrackingShopView$$State instance to use as TrackingShopPresenter's view state.
 */
package com.veltalix.demorestaurant.ui.tracking.shop

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TrackingShopPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView>? {
        return `TrackingShopView$$State`()
    }
}
