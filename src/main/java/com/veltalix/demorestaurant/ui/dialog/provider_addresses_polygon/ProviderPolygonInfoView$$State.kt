/*
 * Stands between a presenter and its ProviderPolygonInfoView instances: every view method wraps
 * its arguments in an inner command object, records it through viewCommands, and forwards the call
 * to each attached view. Under OneExecutionStateStrategy a command stays queued while no view is
 * attached. The next view to attach gets it once through the command's apply, and the command is
 * then dropped, so a later reattach does not replay it. The command classes hold the arguments so
 * delivery can happen after the original call has returned.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon

import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ProviderPolygonInfoView$$State`: MvpViewState<ProviderPolygonInfoView>(), ProviderPolygonInfoView {
    override fun showProviderInfo(provider: Provider, addressList: List<IHasId>) {
        val command = ShowProviderInfoCommand(provider, addressList)
        // Recorded before the no-view check so that a call made while detached is not lost.
        viewCommands.beforeApply(command)
        // With no attached view the command stays in viewCommands and afterApply is skipped, which
        // keeps it queued until a view attaches.
        if (hasNotView()) return

        views.forEach {
            it.showProviderInfo(provider, addressList)
        }
        // The command has now reached the views present, so the one-shot strategy removes it from
        // the queue.
        viewCommands.afterApply(command)
    }

    /**
     * The string names the command, and the strategy class decides how viewCommands queues it and
     * when it removes it.
     */
    inner class ShowProviderInfoCommand(@JvmField val provider: Provider, @JvmField val addressList: List<IHasId>): ViewCommand<ProviderPolygonInfoView>("showProviderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.showProviderInfo(provider, addressList)
        }
    }

    /**
     * A null address is stored and forwarded unchanged; nothing here checks it.
     */
    override fun showAddress(address: BaseAddress?) {
        val command = ShowAddressCommand(address)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showAddress(address)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowAddressCommand(@JvmField val address: BaseAddress?): ViewCommand<ProviderPolygonInfoView>("showAddress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.showAddress(address)
        }
    }

    override fun handleReverse() {
        // This command takes no arguments, so it carries only its name and strategy.
        val command = HandleReverseCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.handleReverse()
        }
        viewCommands.afterApply(command)
    }

    inner class HandleReverseCommand: ViewCommand<ProviderPolygonInfoView>("handleReverse", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.handleReverse()
        }
    }

    override fun showMarkerState(isEnabled: Boolean) {
        val command = ShowMarkerStateCommand(isEnabled)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showMarkerState(isEnabled)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMarkerStateCommand(@JvmField val isEnabled: Boolean): ViewCommand<ProviderPolygonInfoView>("showMarkerState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.showMarkerState(isEnabled)
        }
    }

    override fun showMarkerText(text: String) {
        val command = ShowMarkerTextCommand(text)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.showMarkerText(text)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowMarkerTextCommand(@JvmField val text: String): ViewCommand<ProviderPolygonInfoView>("showMarkerText", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.showMarkerText(text)
        }
    }

    override fun unlockMovedWithReverseFlag() {
        val command = UnlockMovedWithReverseFlagCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        views.forEach {
            it.unlockMovedWithReverseFlag()
        }
        viewCommands.afterApply(command)
    }

    inner class UnlockMovedWithReverseFlagCommand: ViewCommand<ProviderPolygonInfoView>("unlockMovedWithReverseFlag", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProviderPolygonInfoView) {
            mvpView.unlockMovedWithReverseFlag()
        }
    }
}
