/*
 * View contract for the settings screen; both commands are delivered once and are not replayed
 * after the view reattaches.
 */
package com.veltalix.demorestaurant.ui.other.settings

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface SettingsView : MvpView {

    @OneExecution
    fun initVars()

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
