/*
 * Declares what a taxi-tracking presenter can tell its screen to do: list addresses, show the car,
 * route, order, prices and dialogs, toggle the reject button, start checks and place a call. Every
 * method is marked @OneExecution. Moxy therefore delivers each call once, to the attached view or
 * to the next one that attaches, and then discards it.
 */
package com.veltalix.demorestaurant.ui.tracking.taxi

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface TrackingTaxiView : MvpView {

    @OneExecution
    fun showAddressList(addressList: List<Address>)

    @OneExecution
    fun showCar(car: Car?)

    @OneExecution
    fun showCallDialog(typeList: List<CityContact>)

    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun showRouteLine(route: List<LatLng>)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showRejectButton(show: Boolean)

    /**
     * The car data and both prices are nullable, so an implementation has to cope with an order
     * that arrives without them.
     */
    @OneExecution
    fun showOrder(order: Order, carData: CarData?, predvPrice: String?, realtimePrice: String?)

    @OneExecution
    fun showAdditionalInfo()

    @OneExecution
    fun initCheckingOrderInfo(processing: Boolean)

    @OneExecution
    fun initCheckingUpdateOrder(processing: Boolean, requestId: String?)

    @OneExecution
    fun showOfferList()

    @OneExecution
    fun startCall(contact: CityContact)
}
