/*
 * Queues commands for TipsConfirmationView so that views attached later still receive them.
 * showProfile wraps the profile in a ShowProfileCommand, lets the AddToEndSingle strategy place it
 * in the queue, calls every attached view, and then reports the command as applied.
 */
package com.veltalix.demorestaurant.ui.dialog.tips_confirmation

import com.veltalix.demorestaurant.data.model.Profile
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

open class `TipsConfirmationView$$State` : MvpViewState<TipsConfirmationView>(), TipsConfirmationView {

    inner class ShowProfileCommand internal constructor(@JvmField val profile: Profile): ViewCommand<TipsConfirmationView>("showProfile", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: TipsConfirmationView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        // Runs before the no-view check, so the command is queued even with no view attached and
        // is replayed when one attaches.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showProfile(profile)
        }

        viewCommands.afterApply(command)
    }
}
