/*
 * Commands sent to the trips screen; with add-to-end-single, the latest call of each is replayed
 * when a view reattaches.
 */
package com.veltalix.demorestaurant.ui.trips

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface TripsView: MvpView {
    @AddToEndSingle
    fun showScreenState(screenState: ScreenState)
    @AddToEndSingle
    fun initVars(profile: Profile)
}
