/*
 * Declares the two commands the presenter sends. With @OneExecution, each command reaches the view
 * once and is not replayed after reattaching.
 */
package com.veltalix.demorestaurant.ui.orders

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OrdersView: MvpView {

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showOrderList(orderList: List<Order>)

}
