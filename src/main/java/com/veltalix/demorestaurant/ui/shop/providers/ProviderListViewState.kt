/*
 * Sits between a presenter and the attached ProviderListView instances, turning each call into a
 * command object that Moxy's view-state queue can hold. Each override wraps its arguments in the
 * matching inner command and hands it to viewCommands before touching any view. It then forwards
 * the call to every attached view and reports completion afterwards. Under the one-execution
 * strategy, a command made while no view is attached stays queued. It is replayed through its
 * apply method once a view attaches, and is then dropped.
 */
package com.veltalix.demorestaurant.ui.shop.providers

import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ProviderListView$$State` : MvpViewState<ProviderListView>(), ProviderListView {

    override fun showSpecializationList(specializationList: List<Specialization>) {
        val command = ShowSpecializationListCommand(specializationList)
        // Queuing happens before the no-view check, which lets a call made with no view attached
        // wait until one attaches; moving it below the return would lose such calls.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showSpecializationList(specializationList)
        }

        // Without this call the command would stay queued and be applied again to the next view
        // that attaches.
        viewCommands.afterApply(command)
    }

    override fun showProviderList(providerList: List<Pair<Provider, ProviderAddress>>) {
        val command = ShowProviderListCommand(providerList)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showProviderList(providerList)
        }

        viewCommands.afterApply(command)
    }

    override fun showTariff(tariff: Tariff) {
        val command = ShowTariffCommand(tariff)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showTariff(tariff)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        // This uses the same queue-then-deliver order as the methods above, so a screen state set
        // while no view is attached is delivered once later.
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    /*
    ** ============SHOW SPECIALIZATION LIST============
    */

    inner class ShowSpecializationListCommand(val specializationList: List<Specialization>) :
        ViewCommand<ProviderListView>("showSpecializationList", OneExecutionStateStrategy::class.java) {

        /**
         * Moxy calls this when it replays the queued command to a view that attached after the
         * original call; it repeats the same call with the stored list.
         */
        override fun apply(mvpView: ProviderListView) {
            mvpView.showSpecializationList(specializationList)
        }
    }

    /*
    ** ============SHOW PROVIDER LIST============
    */

    inner class ShowProviderListCommand(val providerList: List<Pair<Provider, ProviderAddress>>) :
        ViewCommand<ProviderListView>("showProviderList", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProviderListView) {
            mvpView.showProviderList(providerList)
        }
    }

    /*
    ** ============SHOW TARIFF============
    */

    inner class ShowTariffCommand(val tariff: Tariff) :
        ViewCommand<ProviderListView>("showTariff", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ProviderListView) {
            mvpView.showTariff(tariff)
        }
    }

    /*
    ** ============SHOW SCREEN STATE============
    */

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<ProviderListView>("showScreenState", OneExecutionStateStrategy::class.java) {

        /**
         * The screen state is applied as it was at call time, because every call to
         * showScreenState builds its own command instead of updating an earlier one.
         */
        override fun apply(mvpView: ProviderListView) {
            mvpView.showScreenState(screenState)
        }
    }
}
