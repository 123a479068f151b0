/*
 * Supplies Moxy with a fresh `NewsView$$State` whenever the presenter needs a view state.
 */
package com.veltalix.demorestaurant.ui.other.news

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `NewsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `NewsView$$State`()
}
