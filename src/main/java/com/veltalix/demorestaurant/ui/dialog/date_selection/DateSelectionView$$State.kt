/*
 * Records each showProfile call as a command and forwards it to every attached view, so views that
 * attach later can have the latest profile replayed.
 */
package com.veltalix.demorestaurant.ui.dialog.date_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `DateSelectionView$$State` : MvpViewState<DateSelectionView>(), DateSelectionView {

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)

        // When no view is attached, the command stays queued but is not applied.
        if (hasNotView()) return

        views.forEach { it.showProfile(profile) }
        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy keeps only the newest showProfile command in the queue.
     */
    inner class ShowProfileCommand(@JvmField val profile: Profile) : ViewCommand<DateSelectionView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: DateSelectionView) {
            mvpView.showProfile(profile)
        }
    }
}
