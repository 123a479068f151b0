/*
 * Commands the presenter sends to its view, all OneExecution: each reaches the view once and is
 * not replayed when the view attaches again.
 */
package com.veltalix.demorestaurant.ui.dialog.address_shop_selection.fragment

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ShopAddressListView : MvpView {
    @OneExecution
    fun init(profile: Profile)
    @OneExecution
    fun showAddressList(addressList: List<Address>)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
