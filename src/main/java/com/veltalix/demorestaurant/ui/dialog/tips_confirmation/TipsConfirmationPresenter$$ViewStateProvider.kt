/*
 * Hands Moxy a new TipsConfirmationView$$State, through which the presenter's viewState calls
 * pass.
 */
package com.veltalix.demorestaurant.ui.dialog.tips_confirmation

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TipsConfirmationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `TipsConfirmationView$$State`()
}
