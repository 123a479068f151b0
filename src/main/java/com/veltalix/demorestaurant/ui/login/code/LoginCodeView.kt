/*
 * Declares what the login-code presenter can ask of its screen; every call is one-execution, so it
 * is delivered once and never replayed.
 */
package com.veltalix.demorestaurant.ui.login.code

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface LoginCodeView : MvpView {

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showProfile(profile: Profile)

    @OneExecution
    fun onAccept(action: Int)

}
