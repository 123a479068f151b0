/*
 * Implements OwnTripListView by recording each call as a command in Moxy's queue and forwarding it
 * to the attached views. Each method wraps its arguments in a command and lets the queue apply the
 * command's strategy. It returns early when no view is attached, so the stored command waits for
 * replay. Otherwise it calls every view and then notifies the queue.
 */
package com.veltalix.demorestaurant.ui.trips.own_trips

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class `OwnTripListView$$State` : MvpViewState<OwnTripListView>(), OwnTripListView {
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(
            screenState
        )
        // This runs before the view check, so the command is stored even when no view is attached.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        // Several views can be attached at once, and each receives the same state.
        for (view in views) {
            view.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }

    override fun showProfile(profile: Profile) {
        val command = ShowProfileCommand(
            profile
        )
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showProfile(profile)
        }
        viewCommands.afterApply(command)
    }

    override fun showTripList(tripCurrentList: List<Trip>, tripFinishedList: List<Trip>) {
        val command = ShowTripListCommand(
            tripCurrentList, tripFinishedList
        )
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.showTripList(tripCurrentList, tripFinishedList)
        }
        viewCommands.afterApply(command)
    }

    /**
     * When the queue restores state to a newly attached view, apply replays the recorded screen
     * state.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<OwnTripListView>("showScreenState", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnTripListView) {
            mvpView.showScreenState(screenState)
        }
    }

    inner class ShowProfileCommand(val profile: Profile) :
        ViewCommand<OwnTripListView>("showProfile", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnTripListView) {
            mvpView.showProfile(profile)
        }
    }

    /**
     * The command holds both lists together, so a replay shows the same current and finished split
     * as the original call.
     */
    inner class ShowTripListCommand(
        val tripCurrentList: List<Trip>,
        val tripFinishedList: List<Trip>,
    ) : ViewCommand<OwnTripListView>("showTripList", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: OwnTripListView) {
            mvpView.showTripList(tripCurrentList, tripFinishedList)
        }
    }

}
