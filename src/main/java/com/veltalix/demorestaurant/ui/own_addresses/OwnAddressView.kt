/*
 * Declares the two screen updates the presenter sends; Moxy delivers each one once instead of
 * replaying it when a view reattaches.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface OwnAddressView : MvpView {
    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showAddressList()
}
