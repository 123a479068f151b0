/*
 * Implements OwnAddressView by wrapping each call in a command object. The command is forwarded to
 * every attached view and kept in Moxy's command queue for views that attach later. Both commands
 * use the one-execution strategy, so each one is delivered once and then dropped.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `OwnAddressView$$State` : MvpViewState<OwnAddressView>(), OwnAddressView {
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        // With no view attached the method returns here. The command stays queued from beforeApply
        // and is applied when a view attaches.
        if (hasNotView()) return
        for (view in views) {
            view.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }

    override fun showAddressList() {
        val command = ShowAddressListCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showAddressList()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowAddressListCommand : ViewCommand<OwnAddressView>(
        "showAddressList",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: OwnAddressView) {
            mvpView.showAddressList()
        }
    }

    /**
     * Keeps the argument so that a queued call can be replayed later with the same screen state.
     */
    inner class ShowScreenStateCommand(@JvmField val screenState: ScreenState) : ViewCommand<OwnAddressView>(
        "showScreenState",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: OwnAddressView) {
            mvpView.showScreenState(screenState)
        }
    }
}
