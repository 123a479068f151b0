/*
 * Queues ProfileFillingView calls and forwards them for Moxy, so a presenter can call the view
 * whether or not a screen is attached. Each method wraps its arguments in a ViewCommand and lets
 * the command queue record it. It then forwards the call to every attached view and tells the
 * queue the call was applied. The command classes carry the arguments, so a queued call can be
 * replayed later through apply.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile.fragment

import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ProfileFillingView$$State` : MvpViewState<ProfileFillingView>(), ProfileFillingView {

    override fun showScreenState(screenState: ScreenState) {
        val outputCmd = ShowScreenStateCommand(screenState)
        // With OneExecutionStateStrategy, beforeApply puts the command in the queue and afterApply
        // takes it out, so a call is kept only until some view has received it.
        viewCommands.beforeApply(outputCmd)
        // With no view attached, the command stays queued and is replayed through apply when a
        // view attaches.
        if (hasNotView()) {
            return
        }
        // Every attached view gets the same call in turn.
        views.forEach { it.showScreenState(screenState) }
        viewCommands.afterApply(outputCmd)
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val outputCmd = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(outputCmd)
        if (hasNotView()) {
            return
        }
        views.forEach { it.showNetworkErrorDialog(listener) }
        viewCommands.afterApply(outputCmd)
    }

    override fun showProfile() {
        val outputCmd = ShowProfileCommand()
        viewCommands.beforeApply(outputCmd)
        if (hasNotView()) {
            return
        }
        views.forEach { it.showProfile() }
        viewCommands.afterApply(outputCmd)
    }

    override fun hideFullscreen() {
        val outputCmd = HideFullscreenCommand()
        viewCommands.beforeApply(outputCmd)
        if (hasNotView()) {
            return
        }
        views.forEach { it.hideFullscreen() }
        viewCommands.afterApply(outputCmd)
    }

    override fun startNextActivity() {
        val outputCmd = StartNextActivityCommand()
        viewCommands.beforeApply(outputCmd)
        if (hasNotView()) {
            return
        }
        views.forEach { it.startNextActivity() }
        viewCommands.afterApply(outputCmd)
    }

    /**
     * Keeps the ScreenState so a queued call can be replayed. The name string and the strategy
     * class tell the queue how to handle this command.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<ProfileFillingView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProfileFillingView) {
            mvpView.showScreenState(screenState)
        }
    }

    /**
     * Holds the RequestStatusListener until the queued dialog call reaches a view.
     */
    inner class ShowNetworkErrorDialogCommand(val listener: RequestStatusListener) :
        ViewCommand<ProfileFillingView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProfileFillingView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    inner class ShowProfileCommand :
        ViewCommand<ProfileFillingView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProfileFillingView) {
            mvpView.showProfile()
        }
    }

    inner class HideFullscreenCommand :
        ViewCommand<ProfileFillingView>("hideFullscreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProfileFillingView) {
            mvpView.hideFullscreen()
        }
    }

    inner class StartNextActivityCommand :
        ViewCommand<ProfileFillingView>("startNextActivity", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ProfileFillingView) {
            mvpView.startNextActivity()
        }
    }
}
