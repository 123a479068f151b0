/*
 * Declares the calls a presenter makes on this view: provider details with an address list, a
 * chosen address, marker state and text, handleReverse and unlockMovedWithReverseFlag.
 * @OneExecution makes each call reach a view once, without replay on reattach.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon

import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProviderPolygonInfoView : MvpView {
    @OneExecution
    fun showProviderInfo(provider: Provider, addressList: List<IHasId>)

    @OneExecution
    fun showAddress(address: BaseAddress?)

    @OneExecution
    fun handleReverse()

    @OneExecution
    fun showMarkerState(isEnabled: Boolean)

    @OneExecution
    fun showMarkerText(text: String)

    @OneExecution
    fun unlockMovedWithReverseFlag()
}
