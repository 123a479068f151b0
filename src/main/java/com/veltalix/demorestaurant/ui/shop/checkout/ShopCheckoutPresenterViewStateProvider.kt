/*
 * Gives Moxy the ShopCheckoutView state object used by the checkout presenter.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShopCheckoutPresenter$$ViewStateProvider`: ViewStateProvider() {

    /**
     * Each call returns a new state instance.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `ShopCheckoutView$$State`()
}
