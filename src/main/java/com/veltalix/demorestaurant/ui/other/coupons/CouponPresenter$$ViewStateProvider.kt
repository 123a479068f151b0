/*
 * Gives Moxy a new CouponView$$State whenever it sets up a CouponPresenter.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CouponPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `CouponView$$State`()
}
