/*
 * Hands the presenter a fresh OrdersView$$State each time one is requested.
 */
package com.veltalix.demorestaurant.ui.orders

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `OrdersPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `OrdersView$$State`()
    }

}
