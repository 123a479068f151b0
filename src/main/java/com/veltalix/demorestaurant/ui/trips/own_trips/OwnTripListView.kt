/*
 * Defines the screen commands that the own-trip presenter sends. Each one uses AddToEndSingle, so
 * the view state keeps only the latest call of each method and replays it to a view that attaches
 * later.
 */
package com.veltalix.demorestaurant.ui.trips.own_trips

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface OwnTripListView : MvpView {
    @AddToEndSingle
    fun showScreenState(screenState: ScreenState)

    @AddToEndSingle
    fun showProfile(profile: Profile)

    @AddToEndSingle
    fun showTripList(tripCurrentList: List<Trip>, tripFinishedList: List<Trip>)
}
