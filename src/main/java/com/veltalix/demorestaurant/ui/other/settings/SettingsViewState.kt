/*
 * Records each SettingsView call as a command and forwards it to the attached views. Both commands
 * use the one-execution strategy: beforeApply queues the command and afterApply removes it once
 * the views have received it. When no view is attached, the method returns before afterApply, so
 * the command stays queued until a view attaches.
 */
package com.veltalix.demorestaurant.ui.other.settings

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `SettingsView$$State` : MvpViewState<SettingsView>(), SettingsView {

    override fun initVars() {
        val command = InitVarsCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.initVars()
        }

        viewCommands.afterApply(command)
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

    /**
     * Carries no arguments, yet each call queues its own command, so two calls made while detached
     * still produce two deliveries.
     */
    inner class InitVarsCommand :
        ViewCommand<SettingsView>("initVars", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SettingsView) {
            mvpView.initVars()
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<SettingsView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SettingsView) {
            mvpView.showScreenState(screenState)
        }
    }
}
