/*
 * Forwards each LoginCodeView call from the presenter to attached views through Moxy's view-state
 * queue. Every method wraps its argument in a command and records it with beforeApply. It returns
 * early when no view is attached; otherwise it calls every attached view and then afterApply. With
 * OneExecutionStateStrategy, a command made while detached stays queued, is replayed once on the
 * next attach and is then dropped.
 */
package com.veltalix.demorestaurant.ui.login.code

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `LoginCodeView$$State` : MvpViewState<LoginCodeView>(), LoginCodeView {

    /**
     * Holds the screen state so a queued command can replay it later through apply.
     */
    inner class ShowScreenStateCommand(@JvmField val screenState: ScreenState) :
        ViewCommand<LoginCodeView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginCodeView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        // With no view attached, afterApply is skipped and the command stays queued until a view
        // attaches.
        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowProfileCommand(@JvmField val profile: Profile) :
        ViewCommand<LoginCodeView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginCodeView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showProfile(profile)
        }

        viewCommands.afterApply(command)
    }

    inner class OnAcceptCommand(@JvmField val action: Int) :
        ViewCommand<LoginCodeView>("onAccept", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: LoginCodeView) {
            mvpView.onAccept(action)
        }
    }

    override fun onAccept(action: Int) {
        val command = OnAcceptCommand(action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.onAccept(action)
        }

        viewCommands.afterApply(command)
    }
}
