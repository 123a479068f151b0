/*
 * Declares the two callbacks the address edit presenter drives; @OneExecution makes each one reach
 * a view once rather than being replayed.
 */
package com.veltalix.demorestaurant.ui.own_addresses.address_edit

import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface AddressEditView: MvpView {

    @OneExecution
    fun onAddressUpdated()

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
