package com.veltalix.demorestaurant.ui.dialog.bonus_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy resolves this class by its name at runtime
class `BonusSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Supplies the hand-written state class for this presenter's view.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `BonusSelectionView$$State`()
    }
}
