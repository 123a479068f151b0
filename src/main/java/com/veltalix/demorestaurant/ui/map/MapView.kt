/*
 * Declares the commands a presenter sends to the map screen through Moxy. Every command is marked
 * OneExecution, so each call is delivered once and is not replayed when the view reattaches.
 */
package com.veltalix.demorestaurant.ui.map

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface MapView : MvpView {

    @OneExecution
    fun showMap(map: Int)

    @OneExecution
    fun showProviderInfo(provider: Provider, addressList: List<IHasId>, deliveryType: String)

    @OneExecution
    fun showAddress(address: Address)

    @OneExecution
    fun showMarkerState(isEnabled: Boolean)

    @OneExecution
    fun showMarkerText(text: String)

    @OneExecution
    fun onAddressSaved()
}
