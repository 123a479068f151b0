/*
 * Moxy view contract for the tracking screen; each command is delivered once, not replayed on
 * reattach.
 */
package com.veltalix.demorestaurant.ui.tracking

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface TrackingView : MvpView {
    @OneExecution
    fun showScreenState(screenState: ScreenState, withShowBottomControls: Boolean)
    @OneExecution
    fun showMap(map: Int)
}
