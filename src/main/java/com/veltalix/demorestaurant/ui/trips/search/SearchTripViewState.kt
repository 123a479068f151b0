/*
 * Sits between the presenter and any attached SearchTripView by turning each call into a command
 * object. Every method follows the same order: it creates a command, hands it to
 * viewCommands.beforeApply, returns if no view is attached, forwards the call to each attached
 * view, and then reports the command through afterApply. The inner command classes keep a call's
 * arguments so the queue can replay them through apply on a view that attaches later. All four
 * commands use OneExecutionStateStrategy, so that strategy decides when a stored command is
 * dropped.
 */
package com.veltalix.demorestaurant.ui.trips.search

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `SearchTripView$$State` : MvpViewState<SearchTripView>(), SearchTripView {

    override fun initVars(profile: Profile, cityName: String) {
        val command = InitVarsCommand(profile, cityName)
        // beforeApply has to come before the early return below, so a call made while no view is
        // attached is still queued for a view that attaches later.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.initVars(profile, cityName)
        }

        // afterApply lets the strategy act on a command that has now reached the views, and this
        // is where a one-execution command can be removed so it will not run again.
        viewCommands.afterApply(command)
    }

    /**
     * Holds the arguments of one initVars call. The name and strategy class passed to ViewCommand
     * tie it to the queue's handling, and apply repeats the call on a given view.
     */
    inner class InitVarsCommand internal constructor(val profile: Profile, val cityName: String) :
        ViewCommand<SearchTripView>("initVars", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchTripView) {
            mvpView.initVars(profile, cityName)
        }
    }

    override fun showTripList(tripList: MutableList<Trip>) {
        val command = ShowTripListCommand(tripList)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showTripList(tripList)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Only the list reference is stored, so any change made to that list before a replay shows up
     * in what the view later receives.
     */
    inner class ShowTripListCommand internal constructor(val tripList: MutableList<Trip>) :
        ViewCommand<SearchTripView>("showTripList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchTripView) {
            mvpView.showTripList(tripList)
        }
    }

    override fun showTrip(tripId: String, tripNumber: String, title: String, isReserved: Boolean) {
        val command = ShowTripCommand(tripId, tripNumber, title, isReserved)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showTrip(tripId, tripNumber, title, isReserved)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowTripCommand internal constructor(
        val tripId: String,
        val tripNumber: String,
        val title: String,
        val isReserved: Boolean
    ) : ViewCommand<SearchTripView>("showTrip", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchTripView) {
            mvpView.showTrip(tripId, tripNumber, title, isReserved)
        }
    }

    /**
     * Goes through the same queue as the other calls, so a screen state sent while detached is
     * applied once when a view attaches.
     */
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState) :
        ViewCommand<SearchTripView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SearchTripView) {
            mvpView.showScreenState(screenState)
        }
    }
}
