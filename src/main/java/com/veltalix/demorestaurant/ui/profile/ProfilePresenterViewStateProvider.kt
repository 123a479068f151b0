/*
 * Tells Moxy which view state ProfilePresenter uses: each call returns a new ProfileView$$State.
 */
package com.veltalix.demorestaurant.ui.profile

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProfileView$$State`()
    }
}
