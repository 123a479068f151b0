/*
 * Stands between the trip-tracking presenter and its views, implementing TrackingTripView by
 * turning each call into a ViewCommand. Every method follows the same order: build the command,
 * hand it to viewCommands.beforeApply so it is queued, return early if no view is attached,
 * otherwise call the method on each attached view and then afterApply. With the one-execution
 * strategy a queued command stays until it has run once, so a call made while the screen is
 * detached reaches the next view that attaches.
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

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `TrackingTripView$$State`: MvpViewState<TrackingTripView>(), TrackingTripView {

    /**
     * Holds the arguments of one showTripInfo call so the queue can replay it later through apply
     * on whichever view attaches.
     */
    inner class ShowTripInfoCommand internal constructor(val trip: Trip, val clientInfo: ClientInfo, val tariffName: String, val optionList: List<TripOptionsItem>) : ViewCommand<TrackingTripView>("showTripInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTripView) {
            mvpView.showTripInfo(trip, clientInfo, tariffName, optionList)
        }
    }

    override fun showTripInfo(trip: Trip, clientInfo: ClientInfo, tariffName: String, optionList: List<TripOptionsItem>) {
        val command = ShowTripInfoCommand(trip, clientInfo, tariffName, optionList)
        // Queuing happens before the view check, so a call made with no view attached is not lost
        // but waits in viewCommands.
        viewCommands.beforeApply(command)
        // Without a view the method stops here and the command stays queued; afterApply is then
        // not called for it.
        if (hasNotView()) return
        views.forEach { it.showTripInfo(trip, clientInfo, tariffName, optionList) }
        // Under the one-execution strategy this removes the command from the queue after it has
        // reached the views, so it is not replayed on the next attach.
        viewCommands.afterApply(command)
    }

    inner class ShowAddressListCommand internal constructor(val addressList: List<TripPoint>, val pointList: List<Address>, val startPointId: String, val endPointId: String) : ViewCommand<TrackingTripView>("showAddressList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTripView) {
            mvpView.showAddressList(addressList, pointList, startPointId, endPointId)
        }
    }

    override fun showAddressList(addressList: List<TripPoint>, pointList: List<Address>, startPointId: String, endPointId: String) {
        val command = ShowAddressListCommand(addressList, pointList, startPointId, endPointId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showAddressList(addressList, pointList, startPointId, endPointId) }
        viewCommands.afterApply(command)
    }

    inner class ShowRouteLineCommand internal constructor(val route: Pair<List<RouteLinePoint>, List<LatLng>>) : ViewCommand<TrackingTripView>("showRouteLine", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTripView) {
            mvpView.showRouteLine(route)
        }
    }

    override fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>) {
        val command = ShowRouteLineCommand(route)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showRouteLine(route) }
        viewCommands.afterApply(command)
    }

    /**
     * The worker is nullable; a null is stored and forwarded unchanged.
     */
    inner class ShowWorkerCommand internal constructor(val worker: Worker?) : ViewCommand<TrackingTripView>("showWorker", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTripView) {
            mvpView.showWorker(worker)
        }
    }

    override fun showWorker(worker: Worker?) {
        val command = ShowWorkerCommand(worker)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showWorker(worker) }
        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand internal constructor(val screenState: ScreenState) : ViewCommand<TrackingTripView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTripView) {
            mvpView.showScreenState(screenState)
        }
    }
    /**
     * Same sequence as the other methods; a screen state sent while detached is shown once on the
     * next attach.
     */
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showScreenState(screenState) }
        viewCommands.afterApply(command)
    }

}
