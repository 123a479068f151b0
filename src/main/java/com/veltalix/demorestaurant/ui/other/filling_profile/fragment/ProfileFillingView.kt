/*
 * Declares the commands a presenter sends to the profile-filling screen. Each one is marked
 * @OneExecution, so it is delivered once and then dropped instead of being kept for later views.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile.fragment

import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProfileFillingView : MvpView {

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun showProfile()
    @OneExecution
    fun hideFullscreen()

    @OneExecution
    fun startNextActivity()
}
