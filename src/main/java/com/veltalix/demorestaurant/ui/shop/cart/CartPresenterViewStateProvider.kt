/*
 * Gives Moxy a new `CartView$$State` instance as the cart presenter's view state.
 */
package com.veltalix.demorestaurant.ui.shop.cart

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `CartPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `CartView$$State`()
    }
}
