/*
 * Stands between the boat tracking presenter and its views. Every view method becomes a command
 * object that carries the call's arguments, goes through Moxy's command queue and is run on each
 * attached view. All commands use the one-execution strategy: beforeApply adds the command to the
 * queue, and afterApply removes it once the views have run it. When no view is attached, the
 * method returns right after queueing, so the call is replayed once on the next view to attach,
 * through the command's apply.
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

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Moxy locates the view state by the "$$State" class name
class `TrackingBoatView$$State` : MvpViewState<TrackingBoatView>(), TrackingBoatView {

    /**
     * Holds the screen state given to showScreenState until the command is applied, so a replay
     * after reattaching shows the state as it was when sent.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<TrackingBoatView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showScreenState(screenState)
        }
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        // With no view attached, the command stays queued by beforeApply. afterApply is skipped,
        // so the command is not removed before a view has run it.
        if (hasNotView()) return
        for (view in views) view.showScreenState(screenState)
        // Removes the command once all attached views have handled it, so a view that attaches
        // later does not get it again.
        viewCommands.afterApply(command)
    }

    /**
     * A null car is stored and passed to the views as is; the command does not filter it.
     */
    inner class ShowCarCommand(val car: Car?) :
        ViewCommand<TrackingBoatView>("showCar", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showCar(car)
        }
    }

    /**
     * Runs on the views attached now. A view that attaches later gets the call only if no view was
     * attached when it was made.
     */
    override fun showCar(car: Car?) {
        val command = ShowCarCommand(car)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showCar(car)
        viewCommands.afterApply(command)
    }

    /**
     * The car data and both prices may be null. They are carried unchanged, in the same order as
     * the view method's parameters.
     */
    inner class ShowOrderCommand(val order: Order, val carData: CarData?, val predvPrice: String?, val realtimePrice: String?) :
        ViewCommand<TrackingBoatView>("showOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showOrder(order, carData, predvPrice, realtimePrice)
        }
    }

    override fun showOrder(order: Order, carData: CarData?, predvPrice: String?, realtimePrice: String?) {
        val command = ShowOrderCommand(order, carData, predvPrice, realtimePrice)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showOrder(order, carData, predvPrice, realtimePrice)
        viewCommands.afterApply(command)
    }

    inner class ShowAdditionalInfoCommand :
        ViewCommand<TrackingBoatView>("showAdditionalInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showAdditionalInfo()
        }
    }

    override fun showAdditionalInfo() {
        val command = ShowAdditionalInfoCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showAdditionalInfo()
        viewCommands.afterApply(command)
    }

    /**
     * Keeps the very list object it was given, not a copy, so any changes made to that list before
     * a replay are what the view receives.
     */
    inner class ShowAddressListCommand(val addressList: List<Address>) :
        ViewCommand<TrackingBoatView>("showAddressList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showAddressList(addressList)
        }
    }

    override fun showAddressList(addressList: List<Address>) {
        val command = ShowAddressListCommand(addressList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showAddressList(addressList)
        viewCommands.afterApply(command)
    }

    /**
     * The contact list for the call dialog is stored as typeList and handed unchanged to each
     * view.
     */
    inner class ShowCallDialogCommand(val typeList: List<CityContact>) :
        ViewCommand<TrackingBoatView>("showCallDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showCallDialog(typeList)
        }
    }

    override fun showCallDialog(typeList: List<CityContact>) {
        val command = ShowCallDialogCommand(typeList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showCallDialog(typeList)
        viewCommands.afterApply(command)
    }

    /**
     * Because of the one-execution strategy, a call started while no view is attached is made
     * once, when the next view attaches.
     */
    inner class StartCallCommand(val contact: CityContact) :
        ViewCommand<TrackingBoatView>("startCall", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.startCall(contact)
        }
    }

    override fun startCall(contact: CityContact) {
        val command = StartCallCommand(contact)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.startCall(contact)
        viewCommands.afterApply(command)
    }

    inner class ShowOfferListCommand :
        ViewCommand<TrackingBoatView>("showOfferList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showOfferList()
        }
    }

    override fun showOfferList() {
        val command = ShowOfferListCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showOfferList()
        viewCommands.afterApply(command)
    }

    /**
     * Carries the show flag. Each call queues its own command, so a hide and a show sent while
     * detached are both replayed.
     */
    inner class ShowRejectButtonCommand(val show: Boolean) :
        ViewCommand<TrackingBoatView>("showRejectButton", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showRejectButton(show)
        }
    }

    override fun showRejectButton(show: Boolean) {
        val command = ShowRejectButtonCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showRejectButton(show)
        viewCommands.afterApply(command)
    }

    /**
     * The listener stays referenced by the queued command until a view has shown the dialog.
     */
    inner class ShowNetworkErrorDialogCommand(val listener: RequestStatusListener) :
        ViewCommand<TrackingBoatView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val command = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showNetworkErrorDialog(listener)
        viewCommands.afterApply(command)
    }

    /**
     * The route points are passed through unchanged; an empty list reaches the view as empty.
     */
    inner class ShowRouteLineCommand(val route: List<LatLng>) :
        ViewCommand<TrackingBoatView>("showRouteLine", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.showRouteLine(route)
        }
    }

    override fun showRouteLine(route: List<LatLng>) {
        val command = ShowRouteLineCommand(route)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.showRouteLine(route)
        viewCommands.afterApply(command)
    }

    inner class InitCheckingOrderInfoCommand(val processing: Boolean) :
        ViewCommand<TrackingBoatView>("initCheckingOrderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.initCheckingOrderInfo(processing)
        }
    }

    /**
     * Follows the same queue-then-apply path as the other commands; only the processing flag is
     * carried.
     */
    override fun initCheckingOrderInfo(processing: Boolean) {
        val command = InitCheckingOrderInfoCommand(processing)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.initCheckingOrderInfo(processing)
        viewCommands.afterApply(command)
    }

    /**
     * The request id may be null and is handed to the views as given, together with the processing
     * flag.
     */
    inner class InitCheckingUpdateOrderCommand(val processing: Boolean, val requestId: String?) :
        ViewCommand<TrackingBoatView>("initCheckingUpdateOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingBoatView) {
            mvpView.initCheckingUpdateOrder(processing, requestId)
        }
    }

    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        val command = InitCheckingUpdateOrderCommand(processing, requestId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) view.initCheckingUpdateOrder(processing, requestId)
        viewCommands.afterApply(command)
    }
}
