/*
 * Lists the calls the presenter makes to the profile editing screen. Every one is @OneExecution,
 * so each call reaches a view once and is not replayed.
 */
package com.veltalix.demorestaurant.ui.dialog.profile_edit

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProfileEditView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile)

    /**
     * The view calls onRepeat on the listener to send the failed request again.
     */
    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun onUpdateCompleted()
}
