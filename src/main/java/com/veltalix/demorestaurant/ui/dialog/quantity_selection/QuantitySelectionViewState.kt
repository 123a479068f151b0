/*
 * Stands between the presenter and its attached views. Each showProfile call is wrapped in a
 * ShowProfileCommand and offered to the command queue, whose strategy decides whether the command
 * is kept for views that attach later.
 */
package com.veltalix.demorestaurant.ui.dialog.quantity_selection

import com.veltalix.demorestaurant.data.model.Profile

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `QuantitySelectionView$$State` : MvpViewState<QuantitySelectionView>(), QuantitySelectionView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // With no attached view, the call ends after queuing, which leaves the command to be
        // replayed once a view attaches.
        if (hasNotView()) return

        views.iterator().forEach { view: QuantitySelectionView ->
            view.showProfile(profile)
        }
        // Reached only after every attached view has received the profile, letting the strategy
        // drop or keep the command.
        viewCommands.afterApply(command)
    }

    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<QuantitySelectionView>("showProfile", OneExecutionStateStrategy::class.java) {
        /**
         * Runs when the queue replays the command on a view that attached later.
         */
        override fun apply(mvpView: QuantitySelectionView) {
            mvpView.showProfile(profile)
        }

    }


}
