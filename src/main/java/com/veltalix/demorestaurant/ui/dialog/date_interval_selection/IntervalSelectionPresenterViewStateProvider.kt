/*
 * Supplies the presenter's view-state object, so presenter viewState calls pass through the
 * command-queuing state class below.
 */
package com.veltalix.demorestaurant.ui.dialog.date_interval_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `IntervalSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `IntervalSelectionView$$State`()
    }
}
