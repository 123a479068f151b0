/*
 * Declares the calls a presenter makes on the boat order screen, covering header, captain, cost,
 * passenger, address and timetable data, as well as screen state, the network error dialog and
 * order tracking. Every method carries @OneExecution, so Moxy delivers each call once to the
 * attached view and does not replay it after the view is recreated. A call made while no view is
 * attached waits until one attaches.
 */
package com.veltalix.demorestaurant.ui.boats

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.boats.DetailCostInfo
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface BoatsOrderView: MvpView {

    @OneExecution
    fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean)

    @OneExecution
    fun showAddressList(addressList: List<Address> )

    /**
     * photo may hold null entries, while tagList may not.
     */
    @OneExecution
    fun showHeader(boatName: String, description: String, dockName: String, tagList: List<String>, photo: List<String?>, status: String, inFavorites: Boolean)

    @OneExecution
    fun showCaptain(name: String, rating: Float, rateCount: String, photo: String)

    @OneExecution
    fun showCostData(costData: DetailCostInfo?)

    @OneExecution
    fun showOrderCreationWarning()

    @OneExecution
    fun showPassenger(orderForYourself: Boolean, passenger: Passenger?)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String?)

    @OneExecution
    fun showNetworkErrorDialog(listener: RequestStatusListener)

    @OneExecution
    fun showTimetableList(timetableList: List<IHasId>)
}
