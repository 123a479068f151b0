/*
 * Gives Moxy a new `RefillBalanceView$$State` each time it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RefillBalancePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `RefillBalanceView$$State`()
    }
}
