/*
 * Sits in front of every attached TripRouteSelectionView: each showProfile call becomes a
 * ShowProfileCommand under AddToEndSingleStrategy and then goes to the live views.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `TripRouteSelectionView$$State` : MvpViewState<TripRouteSelectionView>(), TripRouteSelectionView {
    override fun showProfile(profile: Profile)
    {
        val command = ShowProfileCommand(profile)
        // The strategy updates the stored queue first and drops an earlier showProfile, so the
        // call is kept even with no view attached.
        viewCommands.beforeApply(command)
        // With no view attached, the stored command is applied later, when a view attaches.
        if (hasNotView()) return
        for (view in views) view.showProfile(profile)
        viewCommands.afterApply(command)
    }
    inner class ShowProfileCommand(val profile: Profile) : ViewCommand<TripRouteSelectionView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TripRouteSelectionView)
        {
            mvpView.showProfile(profile)
        }
    }

}
