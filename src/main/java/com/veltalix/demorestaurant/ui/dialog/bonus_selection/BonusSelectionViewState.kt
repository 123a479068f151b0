/*
 * Moxy view state for the bonus dialog that records each command before delivering it, so a view
 * attached later still gets the latest profile and selected value. Each method wraps its arguments
 * in a command and queues it under its strategy, and only then calls every attached view.
 */
package com.veltalix.demorestaurant.ui.dialog.bonus_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `BonusSelectionView$$State` : MvpViewState<BonusSelectionView>(), BonusSelectionView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // Returning here leaves the command queued, which is how it reaches a view that attaches
        // later.
        if (hasNotView()) return

        for (view in views) {
            view.showProfile(profile)
        }

        viewCommands.afterApply(command)

    }

    /**
     * The queue calls apply when it replays to a newly attached view; the name string and the
     * strategy class decide which earlier command this one replaces.
     */
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<BonusSelectionView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: BonusSelectionView) {
            mvpView.showProfile(profile)
        }
    }

    override fun showSelectedValue(value: Int) {
        val command = ShowSelectedValueCommand(value)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showSelectedValue(value)
        }

        viewCommands.afterApply(command)

    }

    inner class ShowSelectedValueCommand(val value: Int) : ViewCommand<BonusSelectionView>("showSelectedValue", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: BonusSelectionView) {
            mvpView.showSelectedValue(value)
        }
    }



}
