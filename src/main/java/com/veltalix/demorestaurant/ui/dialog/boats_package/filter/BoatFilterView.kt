/*
 * Declares the two calls the presenter makes on its view; OneExecution delivers each one once
 * instead of replaying it.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface BoatFilterView : MvpView {

    @OneExecution
    fun showListData(itemList: List<IHasId>)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
