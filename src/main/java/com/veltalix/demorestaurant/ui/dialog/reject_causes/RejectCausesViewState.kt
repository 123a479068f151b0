/*
 * Sits between the presenter and the attached views. Each call is wrapped in a command, handed to
 * the command queue and forwarded to every attached view. The inner command classes keep the
 * arguments so the queue can replay the call to a view that attaches later.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.RejectCause
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `RejectCausesView$$State` : MvpViewState<RejectCausesView>(), RejectCausesView {

    override fun showProfile(profile: Profile?) {
        val command = ShowProfileCommand(profile)
        // Registered before the early return, so a call made while no view is attached stays
        // queued and is delivered on attach.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showProfile(profile)
        }

        // Lets the one-execution strategy drop the command once it has reached the views.
        viewCommands.afterApply(command)
    }

    inner class ShowProfileCommand constructor(
            val profile: Profile?)
        : ViewCommand<RejectCausesView>("showProfile", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RejectCausesView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showCausesList(causes: MutableList<RejectCause>) {
        val command = ShowCausesListCommand(causes)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showCausesList(causes)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowCausesListCommand constructor(
            val causes: MutableList<RejectCause>)
        : ViewCommand<RejectCausesView>("showCausesList", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RejectCausesView) {
            mvpView.showCausesList(causes)
        }
    }
}
