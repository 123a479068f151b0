/*
 * Moxy view state for ReviewView. It wraps each showScreenState call in a command, lets the
 * command queue record it, forwards it to every attached view, and then marks it applied.
 */
package com.veltalix.demorestaurant.ui.dialog.review

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ReviewView$$State` : MvpViewState<ReviewView>(), ReviewView {

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)

        // Queued before the view check, so if no view is attached the command stays pending and a
        // view that attaches later receives it through apply.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(@JvmField val screenState: ScreenState) :
        ViewCommand<ReviewView>(
            "showScreenState",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(view: ReviewView) {
            view.showScreenState(screenState)
        }
    }

}
