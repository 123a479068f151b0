/*
 * Declares the single command the presenter sends; OneExecution delivers it once and does not
 * replay it when a view reattaches.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment

import com.veltalix.demorestaurant.data.model.Order

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OrderCommentView : MvpView {
    @OneExecution
    fun showOrder(order: Order)
}
