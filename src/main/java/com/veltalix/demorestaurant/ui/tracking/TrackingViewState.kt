/*
 * Moxy view state for TrackingView: every call is wrapped in a command, handed to the command
 * queue, forwarded to each attached view, then reported back so the one-execution strategy can
 * drop it.
 */
package com.veltalix.demorestaurant.ui.tracking

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `TrackingView$$State` : MvpViewState<TrackingView>(), TrackingView {

    override fun showScreenState(screenState: ScreenState, withShowBottomControls: Boolean) {
        val command = ShowScreenStateCommand(screenState, withShowBottomControls)
        // Queued before the view check so a view attaching later still receives the command.
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showScreenState(screenState, withShowBottomControls)
        }

        // Lets the one-execution strategy remove the delivered command so it is not replayed.
        viewCommands.afterApply(command)
    }

    override fun showMap(map: Int) {
        val command = ShowMapCommand(map)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMap(map)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Replays showScreenState on a view that attaches after the call was queued.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState, val withShowBottomControls: Boolean) :
        ViewCommand<TrackingView>("showScreenState",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: TrackingView) {
            mvpView.showScreenState(screenState, withShowBottomControls)
        }
    }

    inner class ShowMapCommand(val map: Int) :
        ViewCommand<TrackingView>("showMap",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: TrackingView) {
            mvpView.showMap(map)
        }
    }
}
