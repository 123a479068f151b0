/*
 * Supplies WarningPresenter's view state, a new `WarningView$$State` on each call.
 */
package com.veltalix.demorestaurant.ui.dialog.warning

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `WarningPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `WarningView$$State`()
}
