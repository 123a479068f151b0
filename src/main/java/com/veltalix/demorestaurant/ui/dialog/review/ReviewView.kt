/*
 * Declares the single command the review presenter uses to show screen states.
 */
package com.veltalix.demorestaurant.ui.dialog.review

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ReviewView : MvpView{

    @OneExecution
    fun showScreenState(screenState: ScreenState)

}
