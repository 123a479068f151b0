/*
 * Gives Moxy a new SettingsView$$State each time a view state is requested for SettingsPresenter.
 */
package com.veltalix.demorestaurant.ui.other.settings

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SettingsPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `SettingsView$$State`()
    }

}
