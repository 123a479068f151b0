/*
 * Declares the single command a trip route selection screen receives: showing a Profile, kept for
 * replay.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection

import com.veltalix.demorestaurant.data.model.Profile
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface TripRouteSelectionView : MvpView {

    @AddToEndSingle
    fun showProfile(profile: Profile)
}
