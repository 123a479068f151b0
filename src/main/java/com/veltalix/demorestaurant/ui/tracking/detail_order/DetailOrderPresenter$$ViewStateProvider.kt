/*
 * Gives Moxy a new `DetailOrderView$$State` that holds and replays this presenter's view commands.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DetailOrderPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `DetailOrderView$$State`()
}
