/*
 * Implements LoginView as the Moxy view state that sits between the presenter and the attached
 * views. Each call wraps its argument in a command, records the command in the queue under the
 * add-to-end-single strategy, and then forwards the call to every attached view.
 */
package com.veltalix.demorestaurant.ui.login

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `LoginView$$State` : MvpViewState<LoginView>(), LoginView {

    override fun initVars(profile: Profile) {
        val initCommand = InitVarsCommand(profile)
        viewCommands.beforeApply(initCommand)

        // With no view attached, the call stops here, but the recorded command is replayed when a
        // view attaches, so a recreated activity still gets the latest profile.
        if (hasNotView()) return

        views.forEach { it.initVars(profile) }

        viewCommands.afterApply(initCommand)
    }

    /**
     * Replaying the command repeats the original call with its stored argument.
     */
    inner class InitVarsCommand(val profile: Profile): ViewCommand<LoginView>("initVars",
        AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: LoginView) {
            mvpView.initVars(profile)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val showScreenStateCommand = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(showScreenStateCommand)

        // When no view is attached, the last screen state likewise waits in the queue for the next
        // view.
        if (hasNotView()) return

        views.forEach { it.showScreenState(screenState) }

        viewCommands.afterApply(showScreenStateCommand)
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState): ViewCommand<LoginView>("showScreenState",
        AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: LoginView) {
            mvpView.showScreenState(screenState)
        }
    }
}
