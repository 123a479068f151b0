/*
 * Gives Moxy a new LoginCodeView$$State as the view state for LoginCodePresenter.
 */
package com.veltalix.demorestaurant.ui.login.code

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `LoginCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `LoginCodeView$$State`()
}
