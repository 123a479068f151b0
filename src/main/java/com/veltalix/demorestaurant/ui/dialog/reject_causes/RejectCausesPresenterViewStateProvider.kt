/*
 * Gives Moxy the view state for RejectCausesPresenter, a new RejectCausesView$$State that records
 * commands and forwards them.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RejectCausesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `RejectCausesView$$State`()
    }
}
