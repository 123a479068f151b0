package com.veltalix.demorestaurant.ui.dialog.review

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this class by its name.
class `ReviewPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Each call returns a new state object, so presenters never share queued commands.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ReviewView$$State`()
    }

}
