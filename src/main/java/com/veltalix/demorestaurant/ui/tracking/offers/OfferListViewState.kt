/*
 * Proxy that sits between the presenter and the offer list views: each interface call is wrapped
 * in a command object, handed to the command queue, and then forwarded to every attached view.
 * Because every command uses the one-execution strategy, a call made while no view is attached
 * stays queued, is applied once when a view attaches, and is then removed. A call made while a
 * view is attached is applied directly and dropped from the queue in afterApply. All six methods
 * follow the same three steps in the same order.
 */
package com.veltalix.demorestaurant.ui.tracking.offers

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.WorkerOffer
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `OfferListView$$State` : MvpViewState<OfferListView>(), OfferListView {

    override fun initVars(profile: Profile) {
        val command: InitVarsCommand = InitVarsCommand(profile)
        // Must run before the attached-view check, because it puts the command in the queue and so
        // a call made while detached is not lost.
        viewCommands.beforeApply(command)

        // With no view attached, the command stays queued and is applied to the next view that
        // attaches.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.initVars(profile)
        }

        // Lets the strategy remove the command again, so a view that attaches later does not
        // receive initVars a second time.
        viewCommands.afterApply(command)
    }

    /**
     * Snapshot of one initVars call; apply replays it on a view restored from the queue.
     */
    inner class InitVarsCommand internal constructor(val profile: Profile)
        : ViewCommand<OfferListView>("initVars", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.initVars(profile)
        }
    }

    override fun startTracking(orderId: String) {
        val command: StartTrackingCommand = StartTrackingCommand(orderId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.startTracking(orderId)
        }

        viewCommands.afterApply(command)
    }

    inner class StartTrackingCommand internal constructor(val orderId: String)
        : ViewCommand<OfferListView>("startTracking", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.startTracking(orderId)
        }
    }

    override fun enableResponseChecking(enable: Boolean) {
        val command: EnableResponseCheckingCommand = EnableResponseCheckingCommand(enable)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.enableResponseChecking(enable)
        }

        viewCommands.afterApply(command)
    }

    inner class EnableResponseCheckingCommand internal constructor(val enable: Boolean)
        : ViewCommand<OfferListView>("enableResponseChecking", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.enableResponseChecking(enable)
        }
    }

    override fun onStartResultChecking(processing: Boolean, requestId: String) {
        val command: OnStartResultCheckingCommand = OnStartResultCheckingCommand(processing, requestId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.onStartResultChecking(processing, requestId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Holds both arguments so that a replay passes the same processing flag and request id
     * together.
     */
    inner class OnStartResultCheckingCommand internal constructor(val processing: Boolean,
                                                                  val requestId: String)
        : ViewCommand<OfferListView>("onStartResultChecking", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.onStartResultChecking(processing, requestId)
        }
    }

    override fun showOfferList(list: List<WorkerOffer>) {
        val command: ShowOfferListCommand = ShowOfferListCommand(list)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showOfferList(list)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Keeps the list reference it was given, so a queued replay shows whatever that list holds at
     * replay time.
     */
    inner class ShowOfferListCommand internal constructor(val list: List<WorkerOffer>)
        : ViewCommand<OfferListView>("showOfferList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.showOfferList(list)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command: ShowScreenStateCommand = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Last command type here; like the others, it is removed from the queue once it has been
     * applied to an attached view.
     */
    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState)
        : ViewCommand<OfferListView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: OfferListView) {
            mvpView.showScreenState(screenState)
        }
    }

}
