/*
 * Supplies CallPresenter's view state, creating a new CallView$$State on every request.
 */
package com.veltalix.demorestaurant.ui.dialog.call

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `CallPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `CallView$$State`()
    }

}
