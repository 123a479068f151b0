/*
 * Stands between the presenter and the dialog. Each showOrder call is recorded as a
 * ShowOrderCommand, forwarded to every attached view, and then dropped under the one-execution
 * strategy once it has been applied.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment

import com.veltalix.demorestaurant.data.model.Order

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `OrderCommentView$$State` : MvpViewState<OrderCommentView>(), OrderCommentView {

    override fun showOrder(order: Order) {
        val command = ShowOrderCommand(order)
        viewCommands.beforeApply(command)

        // With no view attached, the command stays queued and is applied to the next view that
        // attaches.
        if (hasNotView()) return

        views.forEach { view ->
            view.showOrder(order)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowOrderCommand(val order: Order) :
        ViewCommand<OrderCommentView>("showOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OrderCommentView) {
            mvpView.showOrder(order)
        }
    }
}
