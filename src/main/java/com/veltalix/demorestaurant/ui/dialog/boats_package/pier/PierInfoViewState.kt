/*
 * Implements PierInfoView by turning each call into a command that the viewCommands queue sees
 * before and after it reaches the attached views. When no view is attached, the method returns
 * after beforeApply, leaving the command with its strategy until a view attaches and the command's
 * apply runs on it.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier

import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `PierInfoView$$State`: MvpViewState<PierInfoView>(),
    PierInfoView {

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        // Runs before the view check, so the command is recorded even when no view is attached.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<PierInfoView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PierInfoView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showDock(dock: Dock) {
        val command = ShowDockCommand(dock)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showDock(dock)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowDockCommand(val dock: Dock) : ViewCommand<PierInfoView>("showDock", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PierInfoView) {
            mvpView.showDock(dock)
        }
    }
}
