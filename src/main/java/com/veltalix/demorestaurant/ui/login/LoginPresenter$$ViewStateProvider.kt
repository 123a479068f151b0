package com.veltalix.demorestaurant.ui.login

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies the view state that Moxy uses to replay commands to LoginView.
 */
class `LoginPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a fresh LoginView$$State on every call, so no state is shared between calls.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `LoginView$$State`()
}
