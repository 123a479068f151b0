/*
 * Gives Moxy a new BoatsOrderView$$State instance as the view state for BoatsOrderPresenter.
 */
package com.veltalix.demorestaurant.ui.boats

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BoatsOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `BoatsOrderView$$State`()
}
