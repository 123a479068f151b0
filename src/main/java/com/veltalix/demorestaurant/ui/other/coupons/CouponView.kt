/*
 * View contract for the coupons screen that adds no methods to MvpView.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import moxy.MvpView

interface CouponView : MvpView {
}
