/*
 * Declares the commands the trip-tracking presenter can send to its screen: trip details with
 * client, tariff name and options, the address list with start and end point ids, the route line,
 * the worker and the screen state. Every method is marked @OneExecution, so each call reaches a
 * view once and is not replayed when the view is recreated.
 */
package com.veltalix.demorestaurant.ui.tracking.trip

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.RouteLinePoint
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.ClientInfo
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.Worker
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface TrackingTripView: MvpView {
    @OneExecution
    fun showTripInfo(trip: Trip, clientInfo: ClientInfo, tariffName: String, optionList: List<TripOptionsItem>)
    @OneExecution
    fun showAddressList(addressList: List<TripPoint>, pointList: List<Address>, startPointId: String, endPointId: String)
    @OneExecution
    fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>)
    /**
     * Implementations must accept a null worker.
     */
    @OneExecution
    fun showWorker(worker: Worker?)
    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
