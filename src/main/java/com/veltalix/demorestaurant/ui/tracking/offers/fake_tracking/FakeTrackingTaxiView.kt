/*
 * Contract for a tracking screen that shows an order, its addresses, offers, an offered price and
 * button states. Methods marked AddToEndSingle keep only their latest call and replay it to a
 * reattached view. Skip methods reach only a view attached at call time and are otherwise dropped.
 */
package com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

interface FakeTrackingTaxiView: MvpView {

    @AddToEndSingle
    fun initVars(profile: Profile, order: Order)

    @AddToEndSingle
    fun showOrder(order: Order)

    @AddToEndSingle
    fun showAddressList(addressList: List<Address>, withRipple: Boolean)

    @Skip
    fun showOfferList()

    @AddToEndSingle
    fun initCheckingOrderInfo(processing: Boolean)

    @AddToEndSingle
    fun initCheckingUpdateOrder(processing: Boolean, requestId: String?)

    @AddToEndSingle
    fun showOfferedPrice(offeredPrice: String?)

    @AddToEndSingle
    fun showRejectButton(show: Boolean)

    @Skip
    fun showChangeButtonState(enabled: Boolean)

    @Skip
    fun showScreenState(screenState: ScreenState)

}
