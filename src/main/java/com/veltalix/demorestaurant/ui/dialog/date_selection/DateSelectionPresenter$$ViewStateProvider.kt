/*
 * Supplies a fresh DateSelectionView$$State as the view state for DateSelectionPresenter whenever
 * Moxy asks for one.
 */
package com.veltalix.demorestaurant.ui.dialog.date_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DateSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `DateSelectionView$$State`()
    }
}
