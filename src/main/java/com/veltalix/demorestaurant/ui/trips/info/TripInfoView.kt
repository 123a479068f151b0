/*
 * Declares what the trip details screen can be told to show: a trip, its client, options, worker
 * with a status id, segments with route points and start and end ids, a screen state and profile
 * payment. Each method is marked @OneExecution, matching the OneExecutionStateStrategy that
 * TripInfoView$$State gives every command, so each call reaches the view a single time.
 */
package com.veltalix.demorestaurant.ui.trips.info

import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.ClientInfo
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.Worker
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface TripInfoView : MvpView {
    @OneExecution
    fun showTripInfo(trip: Trip?)

    @OneExecution
    fun showTripClient(clientInfo: ClientInfo?)

    @OneExecution
    fun showProfilePayment()

    @OneExecution
    fun showTripOptions(options: List<TripOptionsItem>?)

    @OneExecution
    fun showWorker(worker: Worker?, statusId: String?)

    @OneExecution
    fun showSegmentList(
        trip: Trip?,
        segmentList: List<Segment>?,
        addressList: List<TripPoint>?,
        startPointId: String?,
        endPointId: String?
    )

    @OneExecution
    fun showScreenState(screenState: ScreenState?)
}
