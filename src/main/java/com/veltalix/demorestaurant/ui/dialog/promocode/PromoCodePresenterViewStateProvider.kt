package com.veltalix.demorestaurant.ui.dialog.promocode

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its generated class name
class `PromoCodePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Each call returns a new, empty view state.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `PromoCodeView$$State`()
}
