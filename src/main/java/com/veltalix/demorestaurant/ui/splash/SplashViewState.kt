/*
 * Passes the splash presenter's commands to attached views through Moxy's command queue. Each
 * method queues its command and returns early while no view is attached, so the queue keeps the
 * command for the next view. Otherwise it calls every view and then drops the command, as the
 * one-execution strategy does.
 */
package com.veltalix.demorestaurant.ui.splash

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `SplashView$$State` : MvpViewState<SplashView>(), SplashView {

    override fun nextActivity() {
        val command = NextActivityCommand()
        viewCommands.beforeApply(command)
        // The command stays queued here, and Moxy runs it through the command's apply when a view
        // attaches.
        if (hasNotView()) return
        views.forEach { it.nextActivity() }
        viewCommands.afterApply(command)
    }

    inner class NextActivityCommand : ViewCommand<SplashView>("nextActivity",
        OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.nextActivity()
        }
    }

    override fun openPlayStorePage() {
        val command = OpenPlayStorePageCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.openPlayStorePage() }
        viewCommands.afterApply(command)
    }

    inner class OpenPlayStorePageCommand : ViewCommand<SplashView>("openPlayStorePage",
        OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.openPlayStorePage()
        }
    }
}
