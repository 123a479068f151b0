/*
 * Implements `RefillBalanceView` as a Moxy view state that turns each call into a command object
 * and forwards it to the attached views. Each method wraps its arguments in a command and
 * registers it with the command queue through `beforeApply`. If no view is attached, it stops
 * there; otherwise it calls every attached view and then reports the command through `afterApply`.
 * Each command carries its method name and `OneExecutionStateStrategy`, which decides how long the
 * queue keeps it.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `RefillBalanceView$$State`: MvpViewState<RefillBalanceView>(), RefillBalanceView{

    override fun showRefillUrl(url: String) {
        val command = ShowRefillUrlCommand(url)
        viewCommands.beforeApply(command)
        // Returning before `afterApply` leaves the command in the queue, so it can be applied when
        // a view attaches.
        if (hasNotView()) return

        views.forEach {
            it.showRefillUrl(url)
        }

        // With the one-execution strategy, this drops the command so later views do not receive it
        // again.
        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    override fun showPriceEditHint(hint: String) {
        val command = ShowPriceEditHintCommand(hint)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showPriceEditHint(hint)
        }

        viewCommands.afterApply(command)
    }


    /**
     * `apply` is what the queue calls when it delivers a stored command to a view.
     */
    inner class ShowRefillUrlCommand(val url: String): ViewCommand<RefillBalanceView>("showRefillUrl", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RefillBalanceView) {
            mvpView.showRefillUrl(url)
        }
    }


    inner class ShowScreenStateCommand(val screenState: ScreenState): ViewCommand<RefillBalanceView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RefillBalanceView) {
            mvpView.showScreenState(screenState)
        }
    }


    inner class ShowPriceEditHintCommand(val hint: String): ViewCommand<RefillBalanceView>("showPriceEditHint", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RefillBalanceView) {
            mvpView.showPriceEditHint(hint)
        }
    }
}
