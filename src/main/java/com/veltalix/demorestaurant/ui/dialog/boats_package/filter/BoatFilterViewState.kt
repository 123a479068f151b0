/*
 * Sits between the presenter and its attached views. Each call is wrapped in a command, recorded
 * through viewCommands and forwarded to every attached view. The command's strategy then settles
 * what is kept. When no view is attached, the command stays recorded and is applied later through
 * its apply method.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `BoatFilterView$$State` : MvpViewState<BoatFilterView>(), BoatFilterView {

    override fun showListData(itemList: List<IHasId>) {
        val command = ShowListDataCommand(itemList)
        // beforeApply runs first so that the command is stored even when the early return below
        // skips delivery.
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for(view in views) {
            view.showListData(itemList)
        }

        // afterApply runs after delivery so that the one-execution strategy can drop the command
        // and it is not replayed.
        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for(view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }


    inner class ShowListDataCommand(val itemList: List<IHasId>): ViewCommand<BoatFilterView>("showListData", OneExecutionStateStrategy::class.java){

        override fun apply(mvpView: BoatFilterView) {
            mvpView.showListData(itemList)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState): ViewCommand<BoatFilterView>("showScreenState", OneExecutionStateStrategy::class.java){

        override fun apply(mvpView: BoatFilterView) {
            mvpView.showScreenState(screenState)
        }
    }
}
