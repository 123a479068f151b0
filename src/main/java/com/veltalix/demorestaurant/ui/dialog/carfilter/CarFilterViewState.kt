/*
 * Moxy view state for CarFilterView, sitting between the presenter and any attached views. Each
 * call wraps its arguments in a command and hands it to the command queue. It then forwards the
 * call straight to every attached view and lets the queue drop the command under the one-execution
 * strategy.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter

import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `CarFilterView$$State` : MvpViewState<CarFilterView>(), CarFilterView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // With no view attached, the command stays queued after beforeApply and is applied when a
        // view attaches.
        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showProfile(profile)
        }

        // afterApply lets the one-execution strategy remove the command, so it is not replayed on
        // a later attach.
        viewCommands.afterApply(command)
    }

    override fun showModelList(carList: List<CarModel>) {
        val command = ShowModelListCommand(carList)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showModelList(carList)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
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

    /**
     * Commands carry the call's arguments so the queue can replay them to a view that attaches
     * later; the name and strategy class tell Moxy how to handle them.
     */
    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<CarFilterView>("showProfile", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CarFilterView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowModelListCommand(val carList: List<CarModel>) :
        ViewCommand<CarFilterView>("showModelList", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CarFilterView) {
            mvpView.showModelList(carList)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<CarFilterView>("showScreenState", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CarFilterView) {
            mvpView.showScreenState(screenState)
        }
    }
}
