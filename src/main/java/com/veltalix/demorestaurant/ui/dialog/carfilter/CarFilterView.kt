/*
 * Declares the three screen updates the car filter presenter can send; @OneExecution makes each
 * one run a single time, held until a view is attached if none is.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter

import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface CarFilterView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile)
    @OneExecution
    fun showModelList(carList: List<CarModel>)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
