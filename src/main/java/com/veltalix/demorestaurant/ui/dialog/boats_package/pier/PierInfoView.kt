/*
 * Pier dialog commands; OneExecution makes each run once on a view, never replayed after
 * reattachment.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.pier

import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface PierInfoView : MvpView {

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showDock(dock: Dock)
}
