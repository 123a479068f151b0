/*
 * Supplies Moxy with a new LoginPhoneView$$State that records and replays this presenter's view
 * commands.
 */
package com.veltalix.demorestaurant.ui.login.phone

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `LoginPhonePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `LoginPhoneView$$State`()
    }
}
