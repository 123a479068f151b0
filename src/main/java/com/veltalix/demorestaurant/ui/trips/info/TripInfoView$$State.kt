/*
 * Records every TripInfoView call as a command and forwards it to all attached views, so the
 * presenter can call the view interface whether or not a screen is attached. Each show method
 * builds a command holding its arguments and hands it to viewCommands.beforeApply. If any view is
 * attached, it then calls the same method on each view and passes the command to afterApply. Every
 * command uses OneExecutionStateStrategy, so a command issued while no view is attached stays
 * queued and is replayed once through its apply method when a view attaches. A command already
 * delivered to live views is dropped from the queue in afterApply.
 */
package com.veltalix.demorestaurant.ui.trips.info

import com.veltalix.demorestaurant.data.model.trip.Segment
import com.veltalix.demorestaurant.data.model.trip.Trip
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.data.network.response.trip.ClientInfo
import com.veltalix.demorestaurant.data.network.response.trip.TripOptionsItem
import com.veltalix.demorestaurant.data.network.response.trip.Worker
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `TripInfoView$$State` : MvpViewState<TripInfoView?>(), TripInfoView {
    /**
     * Holds the trip so it can be replayed later; the name passed to ViewCommand tags the command
     * in the queue and matches the view method it replays.
     */
    inner class ShowTripInfoCommand(val trip: Trip?) :
        ViewCommand<TripInfoView?>("showTripInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showTripInfo(trip)
        }
    }

    override fun showTripInfo(trip: Trip?) {
        val command = ShowTripInfoCommand(trip)
        // Queueing has to come before the attached-view check: if no view is attached the method
        // returns here, and the command stays in the queue until a view attaches.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showTripInfo(trip)
        }
        // Only reached when the views were called directly, so afterApply can drop the command and
        // it is not shown a second time on the next attach.
        viewCommands.afterApply(command)
    }

    inner class ShowTripClientCommand(val clientInfo: ClientInfo?) :
        ViewCommand<TripInfoView?>("showTripClient", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showTripClient(clientInfo)
        }
    }

    override fun showTripClient(clientInfo: ClientInfo?) {
        val command = ShowTripClientCommand(clientInfo)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showTripClient(clientInfo)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowProfilePaymentCommand :
        ViewCommand<TripInfoView?>("showProfilePayment", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showProfilePayment()
        }
    }

    override fun showProfilePayment() {
        val command = ShowProfilePaymentCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showProfilePayment()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowTripOptionsCommand(val options: List<TripOptionsItem>?) :
        ViewCommand<TripInfoView?>("showTripOptions", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showTripOptions(options)
        }
    }

    override fun showTripOptions(options: List<TripOptionsItem>?) {
        val command = ShowTripOptionsCommand(options)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showTripOptions(options)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The worker and statusId travel in one command, so a replay passes them to showWorker
     * together, exactly as they were given.
     */
    inner class ShowWorkerCommand(val worker: Worker?, val statusId: String?) :
        ViewCommand<TripInfoView?>("showWorker", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showWorker(worker, statusId)
        }
    }

    override fun showWorker(worker: Worker?, statusId: String?) {
        val command = ShowWorkerCommand(worker, statusId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showWorker(worker, statusId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * All five arguments are kept, so a replay calls showSegmentList with the same trip, segments,
     * points and start and end ids in the same order.
     */
    inner class ShowSegmentListCommand(
        val trip: Trip?,
        val segmentList: List<Segment>?,
        val addressList: List<TripPoint>?,
        val startPointId: String?,
        val endPointId: String?
    ) : ViewCommand<TripInfoView?>("showSegmentList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showSegmentList(trip, segmentList, addressList, startPointId, endPointId)
        }
    }

    override fun showSegmentList(
        trip: Trip?,
        segmentList: List<Segment>?,
        addressList: List<TripPoint>?,
        startPointId: String?,
        endPointId: String?
    ) {
        val command = ShowSegmentListCommand(trip, segmentList, addressList, startPointId, endPointId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showSegmentList(trip, segmentList, addressList, startPointId, endPointId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Screen state follows the same one-time rule as the other commands: a state set while
     * detached is shown once on attach, not again on every later attach.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState?) :
        ViewCommand<TripInfoView?>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TripInfoView?) {
            mvpView!!.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState?) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view: TripInfoView? in views) {
            view!!.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }
}
