/*
 * Declares the two calls the presenter makes on the login screen; AddToEndSingle keeps only the
 * latest of each for replay.
 */
package com.veltalix.demorestaurant.ui.login

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface LoginView : MvpView {
    @AddToEndSingle
    fun initVars(profile: Profile)
    @AddToEndSingle
    fun showScreenState(screenState: ScreenState)
}
