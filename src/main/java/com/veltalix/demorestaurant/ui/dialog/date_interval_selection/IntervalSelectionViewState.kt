/*
 * Implements the view interface as a buffer between the presenter and its views. Each call wraps
 * its arguments in a command and registers it with the command queue. It then forwards the call to
 * every attached view and marks the command as applied. With no view attached, the method returns
 * right after registering, so the command waits in the queue. Under the one-execution strategy, a
 * waiting command is delivered to the next view that attaches and is then dropped, so a result
 * that arrives while the dialog is detached is shown once when it returns.
 */
package com.veltalix.demorestaurant.ui.dialog.date_interval_selection

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

open class `IntervalSelectionView$$State` : MvpViewState<IntervalSelectionView>(), IntervalSelectionView {
    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        // Skipping afterApply keeps the command queued for the next view that attaches.
        if (hasNotView()) return
        for (view in views) {
            view.showProfile(profile)
        }
        viewCommands.afterApply(command)
    }

    override fun showLoadingState(loading: Boolean) {
        val command = ShowLoadingStateCommand(loading)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showLoadingState(loading)
        }
        viewCommands.afterApply(command)
    }

    override fun showIntervalList(intervalList: MutableList<OrderTimeInterval>) {
        val command = ShowIntervalListCommand(intervalList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showIntervalList(intervalList)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The string names the command, and the strategy class decides how long it stays queued; apply
     * replays the stored argument on one view.
     */
    open inner class ShowProfileCommand internal constructor(val profile: Profile) :
        ViewCommand<IntervalSelectionView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: IntervalSelectionView) {
            mvpView.showProfile(profile)
        }
    }

    open inner class ShowLoadingStateCommand internal constructor(val loading: Boolean) :
        ViewCommand<IntervalSelectionView>("showLoadingState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: IntervalSelectionView) {
            mvpView.showLoadingState(loading)
        }
    }

    open inner class ShowIntervalListCommand internal constructor(val intervalList: MutableList<OrderTimeInterval>) :
        ViewCommand<IntervalSelectionView>("showIntervalList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: IntervalSelectionView) {
            mvpView.showIntervalList(intervalList)
        }
    }
}
