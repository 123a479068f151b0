/*
 * Supplies Moxy with CountryView$$State as the view state that records CountryPresenter's view
 * commands.
 */
package com.veltalix.demorestaurant.ui.other.country

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CountryPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `CountryView$$State`()
    }
}
