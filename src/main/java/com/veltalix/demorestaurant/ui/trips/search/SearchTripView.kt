/*
 * Declares the commands a trip-search presenter sends to its screen: the initial profile and city,
 * the trip list, one chosen trip and the screen state. Every method is marked OneExecution, so
 * each command is run once on a view rather than repeated when a view reattaches.
 */
package com.veltalix.demorestaurant.ui.trips.search

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface SearchTripView : MvpView {
    @OneExecution
    fun initVars(profile: Profile, cityName: String)

    @OneExecution
    fun showTripList(tripList: MutableList<Trip>)

    @OneExecution
    fun showTrip(tripId: String, tripNumber: String, title: String, isReserved: Boolean)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
