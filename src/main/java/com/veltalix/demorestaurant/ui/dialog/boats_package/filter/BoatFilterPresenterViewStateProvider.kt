/*
 * Supplies the presenter's view state: each getViewState call returns a new BoatFilterView$$State.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BoatFilterPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `BoatFilterView$$State`()
    }
}
