/*
 * Moxy view state for ShopAddressListView. Each method wraps its arguments in a command and passes
 * it to the command queue. It then calls the method on every attached view and tells the queue the
 * command was applied. The inner command classes replay a stored call on a single view, which the
 * queue does for views that attach later. Under OneExecutionStateStrategy a command leaves the
 * queue once it has run.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ShopAddressListView$$State` : MvpViewState<ShopAddressListView>(), ShopAddressListView {

    override fun init(profile: Profile) {
        val command = InitCommand(profile)
        viewCommands.beforeApply(command)
        // With no view attached, the command stays queued and runs when a view attaches, and
        // afterApply is skipped so it is not dropped first.
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.init(profile)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Keeps the profile so the queue can replay init on a view that attaches after the call.
     */
    inner class InitCommand(val profile: Profile) : ViewCommand<ShopAddressListView>(
        "init",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ShopAddressListView) {
            view.init(profile)
        }
    }

    override fun showAddressList(addressList: List<Address>) {
        val command = ShowAddressListCommand(addressList)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showAddressList(addressList)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Keeps the list object passed in, so a later replay shows that same list.
     */
    inner class ShowAddressListCommand(val addressList: List<Address>) : ViewCommand<ShopAddressListView>(
        "showAddressList",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ShopAddressListView) {
            view.showAddressList(addressList)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Replays a screen state on a view that attaches after the call.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<ShopAddressListView>(
        "showScreenState",
        OneExecutionStateStrategy::class.java
    ) {

        override fun apply(view: ShopAddressListView) {
            view.showScreenState(screenState)
        }
    }

}
