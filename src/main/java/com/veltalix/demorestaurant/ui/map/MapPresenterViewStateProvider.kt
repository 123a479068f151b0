/*
 * Supplies Moxy with a new MapView$$State that holds this screen's view commands.
 */
package com.veltalix.demorestaurant.ui.map

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `MapView$$State`()
    }

}
