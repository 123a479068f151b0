/*
 * Moxy view state for the address edit screen. Each view call is wrapped in a command and handed
 * to the command queue, then forwarded to every attached view. Both commands use the one-execution
 * strategy.
 */
package com.veltalix.demorestaurant.ui.own_addresses.address_edit

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `AddressEditView$$State`: MvpViewState<AddressEditView>(), AddressEditView {

    override fun onAddressUpdated() {
        val command = OnAddressUpdatedCommand()
        viewCommands.beforeApply(command)
        // With no view attached it returns before afterApply, so the queued command runs once when
        // a view attaches.
        if (hasNotView()) return

        for (view in views) {
            view.onAddressUpdated()
        }

        // Lets the one-execution strategy drop the command after delivery, so re-attached views
        // don't receive it again.
        viewCommands.afterApply(command)
    }

    inner class OnAddressUpdatedCommand: ViewCommand<AddressEditView>("onAddressUpdated", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: AddressEditView) {
            mvpView.onAddressUpdated()
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(@JvmField val screenState: ScreenState) : ViewCommand<AddressEditView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: AddressEditView) {
            mvpView.showScreenState(screenState)
        }
    }
}
