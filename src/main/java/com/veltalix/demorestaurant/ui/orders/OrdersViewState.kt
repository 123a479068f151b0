/*
 * Stands between the presenter and any attached OrdersView. Each method wraps its argument in a
 * command, registers it with viewCommands, calls every attached view, then marks the command
 * applied. The inner command classes keep the argument so that apply can deliver it to a view
 * later. Both classes use OneExecutionStateStrategy, matching OrdersView's annotations.
 */
package com.veltalix.demorestaurant.ui.orders

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `OrdersView$$State`: MvpViewState<OrdersView>(), OrdersView {

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        // With no view attached, returning here skips afterApply. The registered command stays
        // pending until a view attaches and is then applied once.
        if (hasNotView())
            return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    override fun showOrderList(orderList: List<Order>) {
        val command = ShowOrderListCommand(orderList)
        viewCommands.beforeApply(command)

        if (hasNotView())
            return

        for (view in views) {
            view.showOrderList(orderList)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(
        @JvmField val screenState: ScreenState
    ): ViewCommand<OrdersView>("showScreenState", OneExecutionStateStrategy::class.java) {

        override fun apply(view: OrdersView) {
            view.showScreenState(screenState)
        }

    }

    inner class ShowOrderListCommand(
        @JvmField val orderList: List<Order>
    ): ViewCommand<OrdersView>("showOrderList", OneExecutionStateStrategy::class.java) {

        override fun apply(view: OrdersView) {
            view.showOrderList(orderList)
        }

    }

}
