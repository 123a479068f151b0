/*
 * Declares the calls a profile presenter can make on its screen. Every method is marked
 * one-execution, so each call is delivered to an attached view once and is not replayed after
 * that.
 */
package com.veltalix.demorestaurant.ui.profile

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProfileView: MvpView {

    @OneExecution
    fun showProfile(profile: Profile)

    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun logoutDoneEvent()

    @OneExecution
    fun deleteAccountEvent(isOk: Boolean)

}
