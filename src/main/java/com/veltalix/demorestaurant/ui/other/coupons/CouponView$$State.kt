/*
 * Empty Moxy view state; CouponView declares no methods, so nothing is queued.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import moxy.viewstate.MvpViewState

class `CouponView$$State` : MvpViewState<CouponView>(), CouponView {
}
