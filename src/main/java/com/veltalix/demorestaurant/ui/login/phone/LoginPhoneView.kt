/*
 * Declares what the phone-login presenter can ask its screen to do. @OneExecution makes each
 * command reach a view once, not again after reattachment.
 */
package com.veltalix.demorestaurant.ui.login.phone

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface LoginPhoneView : MvpView {
    @OneExecution
    fun init()

    @OneExecution
    fun showProfile(profile: Profile)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun updatePhoneValues()

    /**
     * A timeout of 0 is used when callers omit it, as the presenter's one-argument onAccept calls
     * do.
     */
    @OneExecution
    fun onAccept(action: Int, timeout: Int = 0)
}
