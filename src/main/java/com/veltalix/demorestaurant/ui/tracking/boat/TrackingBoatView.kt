/*
 * Moxy view contract for boat order tracking; every method is one-execution, so a command queued
 * without a view is delivered once on attach and then dropped.
 */
package com.veltalix.demorestaurant.ui.tracking.boat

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

interface TrackingBoatView : MvpView {
    @OneExecution
    fun showScreenState(screenState: ScreenState)
    /**
     * car may be null, so the view must handle having no car to show.
     */
    @OneExecution
    fun showCar(car: Car?)
    /**
     * carData, predvPrice and realtimePrice may be null, so implementations must handle each
     * absent value.
     */
    @OneExecution
    fun showOrder(order: Order, carData: CarData?, predvPrice: String?, realtimePrice: String?)
    @OneExecution
    fun showAdditionalInfo()
    @OneExecution
    fun showAddressList(addressList: List<Address>)
    @OneExecution
    fun showCallDialog(typeList: List<CityContact>)
    @OneExecution
    fun startCall(contact: CityContact)
    @OneExecution
    fun showOfferList()
    @OneExecution
    fun showRejectButton(show: Boolean)
    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)
    @OneExecution
    fun showRouteLine(route: List<LatLng>)
    @OneExecution
    fun initCheckingOrderInfo(processing: Boolean)
    /**
     * requestId is nullable, unlike the single processing flag of initCheckingOrderInfo.
     */
    @OneExecution
    fun initCheckingUpdateOrder(processing: Boolean, requestId: String?)
}
