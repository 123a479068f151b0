/*
 * Implements MapView as a Moxy view state that stands between the presenter and the attached
 * views. Each method wraps its arguments in a ViewCommand and registers it with viewCommands. It
 * then forwards the call to every attached view and marks the command applied. If no view is
 * attached, the command stays registered, and its apply replays the call on a view that attaches
 * later.
 */
package com.veltalix.demorestaurant.ui.map

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Keeps no state of its own besides the command queue and view set inherited from MvpViewState.
 */
open class `MapView$$State` : MvpViewState<MapView>(), MapView {

    override fun showMap(map: Int) {
        val command = ShowMapCommand(map)

        // Must run before the view check, because it queues the command so that it survives when
        // no view is attached.
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, which leaves the command queued for a later view.
        if (hasNotView()) {
            return
        }

        // Attached views receive the call directly, not through the command's apply.
        views.forEach {
            it.showMap(map)
        }

        // Under the one-execution strategy this drops the command, so it is not replayed.
        viewCommands.afterApply(command)
    }

    /**
     * Follows the same register, forward and mark-applied sequence as showMap, with all three
     * arguments captured in the command.
     */
    override fun showProviderInfo(provider: Provider, addressList: List<IHasId>, deliveryType: String) {
        val command = ShowProviderInfoCommand(provider, addressList, deliveryType)

        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showProviderInfo(provider, addressList, deliveryType)
        }

        viewCommands.afterApply(command)
    }

    override fun showAddress(address: Address) {
        val command = ShowAddressCommand(address)

        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showAddress(address)
        }

        viewCommands.afterApply(command)
    }

    override fun showMarkerState(isEnabled: Boolean) {
        val command = ShowMarkerStateCommand(isEnabled)

        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showMarkerState(isEnabled)
        }

        viewCommands.afterApply(command)
    }

    override fun showMarkerText(text: String) {
        val command = ShowMarkerTextCommand(text)

        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showMarkerText(text)
        }

        viewCommands.afterApply(command)
    }

    override fun onAddressSaved() {
        val command = OnAddressSavedCommand()

        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onAddressSaved()
        }

        viewCommands.afterApply(command)
    }

    /**
     * apply replays the stored call on a view that attaches after queuing; the name string and
     * strategy class tell the queue how to handle the command.
     */
    open inner class ShowMapCommand(@JvmField val map: Int) : ViewCommand<MapView>("showMap", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.showMap(map)
        }
    }

    open inner class ShowProviderInfoCommand(@JvmField val provider: Provider, @JvmField val addressList: List<IHasId>, @JvmField val deliveryType: String) : ViewCommand<MapView>("showProviderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.showProviderInfo(provider, addressList, deliveryType)
        }
    }

    open inner class ShowAddressCommand(@JvmField val address: Address) : ViewCommand<MapView>("showAddress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.showAddress(address)
        }
    }

    open inner class ShowMarkerStateCommand(@JvmField val isEnabled: Boolean) : ViewCommand<MapView>("showMarkerState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.showMarkerState(isEnabled)
        }
    }

    open inner class ShowMarkerTextCommand(@JvmField val text: String) : ViewCommand<MapView>("showMarkerText", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.showMarkerText(text)
        }
    }

    /**
     * Has no arguments, so the command carries only its name and strategy.
     */
    open inner class OnAddressSavedCommand : ViewCommand<MapView>("onAddressSaved", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MapView) {
            mvpView.onAddressSaved()
        }
    }
}
