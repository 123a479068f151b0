/*
 * Gives moxy a new QuantitySelectionView$$State each time one is requested; that object becomes
 * the presenter's viewState.
 */
package com.veltalix.demorestaurant.ui.dialog.quantity_selection

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `QuantitySelectionPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `QuantitySelectionView$$State`()
    }

}
