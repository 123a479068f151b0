/*
 * Supplies Moxy with a new MainProviderView$$State instance each time the presenter's view state
 * is requested.
 */
package com.veltalix.demorestaurant.ui.main.provider

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MainProviderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `MainProviderView$$State`()
}
