/*
 * Implements TripsView by queuing each call as a ViewCommand under the add-to-end-single strategy,
 * then calling every attached view if there is one. A new call of the same command replaces the
 * earlier queued one, and afterApply does not remove it, so a recreated view gets the last screen
 * state and profile again.
 */
package com.veltalix.demorestaurant.ui.trips

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `TripsView$$State`: MvpViewState<TripsView>(), TripsView {
    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState) : ViewCommand<TripsView>("showScreenState", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TripsView) {
            mvpView.showScreenState(screenState)
        }
    }
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        // Queued before the view check, so a call made while detached is applied when a view
        // attaches.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showScreenState(screenState) }
        viewCommands.afterApply(command)
    }


    inner class InitVarsCommand internal constructor(val profile: Profile) : ViewCommand<TripsView>("initVars", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TripsView) {
            mvpView.initVars(profile)
        }
    }
    override fun initVars(profile: Profile) {
        val command = InitVarsCommand(profile)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.initVars(profile) }
        viewCommands.afterApply(command)
    }

}
