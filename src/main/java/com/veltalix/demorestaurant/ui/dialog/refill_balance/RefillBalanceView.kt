/*
 * Declares the three commands the refill presenter sends to its view; each is marked
 * `OneExecution`, so Moxy runs it once rather than replaying it on every reattach.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface RefillBalanceView : MvpView{
    @OneExecution
    fun showRefillUrl(url: String)
    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showPriceEditHint(hint: String)
}
