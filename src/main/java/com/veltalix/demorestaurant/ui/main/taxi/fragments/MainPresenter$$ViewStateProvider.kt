package com.veltalix.demorestaurant.ui.main.taxi.fragments

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Returns a new MainView$$State each time Moxy asks for a view state.
 */
class `MainPresenter$$ViewStateProvider`: ViewStateProvider() {
    /**
     * Each call builds a new state, so no state is shared between callers.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `MainView$$State`()
}
