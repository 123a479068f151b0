/*
 * Implements TrackingTaxiView as a Moxy view state that sits between the presenter and the
 * attached views, turning each call into a command object. Every method follows the same sequence.
 * It builds a command holding the arguments and passes it to viewCommands.beforeApply, where the
 * OneExecutionStateStrategy queues it. It returns early if no view is attached; otherwise it calls
 * the same method on each attached view and then calls afterApply, which removes the command. A
 * command left queued is replayed through its apply method when a view attaches and is then
 * removed, so each call reaches a view only once.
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

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Moxy locates the view state by the "$$State" class name
class `TrackingTaxiView$$State` : MvpViewState<TrackingTaxiView>(), TrackingTaxiView {

    /**
     * The command captures the address list so the call can be replayed later. The string passed
     * to ViewCommand is the tag Moxy uses to identify the command, and each command here uses its
     * method name.
     */
    inner class ShowAddressListCommand(val addressList: List<Address>) :
        ViewCommand<TrackingTaxiView>("showAddressList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showAddressList(addressList)
        }
    }

    override fun showAddressList(addressList: List<Address>) {
        val showAddressListCommand = ShowAddressListCommand(addressList)
        // Queuing before the view check is what keeps the call while the screen is detached.
        // Placing this after the early return would lose calls made while no view is attached.
        viewCommands.beforeApply(showAddressListCommand)
        // The early return leaves the command in the queue, so it is delivered through apply on
        // the next attach instead of being dropped.
        if (hasNotView()) return
        for (view in views) view.showAddressList(addressList)
        // Under the one-execution strategy this removes the command from the queue, so a view that
        // already received the call directly does not get it again on reattach.
        viewCommands.afterApply(showAddressListCommand)
    }

    inner class ShowCarCommand(val car: Car?) :
        ViewCommand<TrackingTaxiView>("showCar", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showCar(car)
        }
    }
    /**
     * A null car is passed through unchanged, both on direct delivery and on replay.
     */
    override fun showCar(car: Car?) {
        val showCarCommand = ShowCarCommand(car)
        viewCommands.beforeApply(showCarCommand)
        if (hasNotView()) return
        for (view in views) view.showCar(car)
        viewCommands.afterApply(showCarCommand)
    }

    inner class ShowCallDialogCommand(val typeList: List<CityContact>) :
        ViewCommand<TrackingTaxiView>("showCallDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showCallDialog(typeList)
        }
    }
    override fun showCallDialog(typeList: List<CityContact>) {
        val showCallDialogCommand = ShowCallDialogCommand(typeList)
        viewCommands.beforeApply(showCallDialogCommand)
        if (hasNotView()) return
        for (view in views) view.showCallDialog(typeList)
        viewCommands.afterApply(showCallDialogCommand)
    }

    /**
     * The command holds the listener until it is applied, so a queued error dialog keeps that
     * listener reachable for as long as no view is attached.
     */
    inner class ShowNetworkErrorDialogCommand(val listener: RequestStatusListener) :
        ViewCommand<TrackingTaxiView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val showNetworkErrorCommand = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(showNetworkErrorCommand)
        if (hasNotView()) return
        for (view in views) view.showNetworkErrorDialog(listener)
        viewCommands.afterApply(showNetworkErrorCommand)
    }

    /**
     * The route list is kept by reference, not copied. Changes the caller makes to it before a
     * replay would show up in the replayed call.
     */
    inner class ShowRouteLineCommand(val route: List<LatLng>) :
        ViewCommand<TrackingTaxiView>("showRouteLine", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showRouteLine(route)
        }
    }
    override fun showRouteLine(route: List<LatLng>) {
        val showRouteCommand = ShowRouteLineCommand(route)
        viewCommands.beforeApply(showRouteCommand)
        if (hasNotView()) return
        for (view in views) view.showRouteLine(route)
        viewCommands.afterApply(showRouteCommand)
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<TrackingTaxiView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showScreenState(screenState)
        }
    }
    override fun showScreenState(screenState: ScreenState) {
        val showScreenStateCommand = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(showScreenStateCommand)
        if (hasNotView()) return
        for (view in views) view.showScreenState(screenState)
        viewCommands.afterApply(showScreenStateCommand)
    }

    /**
     * Each call becomes its own command. Calling showRejectButton(true) and then
     * showRejectButton(false) while detached queues two commands, and both replay in that order,
     * so the last one wins.
     */
    inner class ShowRejectButtonCommand(val show: Boolean) :
        ViewCommand<TrackingTaxiView>("showRejectButton", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showRejectButton(show)
        }
    }

    override fun showRejectButton(show: Boolean) {
        val showRejectButtonCommand = ShowRejectButtonCommand(show)
        viewCommands.beforeApply(showRejectButtonCommand)
        if (hasNotView()) return
        for (view in views) view.showRejectButton(show)
        viewCommands.afterApply(showRejectButtonCommand)
    }

    inner class InitCheckingOrderInfoCommand(val processing: Boolean) :
        ViewCommand<TrackingTaxiView>("initCheckingOrderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.initCheckingOrderInfo(processing)
        }
    }
    override fun initCheckingOrderInfo(processing: Boolean) {
        val intiCheckingOrderInfoCommand = InitCheckingOrderInfoCommand(processing)
        viewCommands.beforeApply(intiCheckingOrderInfoCommand)
        if (hasNotView()) return
        for (view in views) view.initCheckingOrderInfo(processing)
        viewCommands.afterApply(intiCheckingOrderInfoCommand)
    }

    /**
     * The command carries both arguments, so a replay gets the same processing flag and request
     * id, including a null id.
     */
    inner class InitCheckingUpdateOrderCommand(val processing: Boolean, val requestId: String?) :
        ViewCommand<TrackingTaxiView>("initCheckingUpdateOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.initCheckingUpdateOrder(processing, requestId)
        }
    }
    override fun initCheckingUpdateOrder(processing: Boolean, requestId: String?) {
        val initCheckingUpdateOrderCommand = InitCheckingUpdateOrderCommand(processing, requestId)
        viewCommands.beforeApply(initCheckingUpdateOrderCommand)
        if (hasNotView()) return
        for (view in views) view.initCheckingUpdateOrder(processing, requestId)
        viewCommands.afterApply(initCheckingUpdateOrderCommand)
    }

    /**
     * The command holds all four showOrder arguments, and the nullable car data and prices are
     * replayed exactly as given.
     */
    inner class ShowOrderCommand(val order: Order, val carData: CarData?, val predvPrice: String?, val realtimePrice: String?) :
        ViewCommand<TrackingTaxiView>("showOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showOrder(order, carData, predvPrice, realtimePrice)
        }
    }
    override fun showOrder(order: Order, carData: CarData?, predvPrice: String?, realtimePrice: String?) {
        val showOrderCommand = ShowOrderCommand(order, carData, predvPrice, realtimePrice)
        viewCommands.beforeApply(showOrderCommand)
        if (hasNotView()) return
        for (view in views) view.showOrder(order, carData, predvPrice, realtimePrice)
        viewCommands.afterApply(showOrderCommand)
    }

    /**
     * The command has no fields because showAdditionalInfo takes no arguments. A new instance is
     * created per call, so each queued call replays separately.
     */
    inner class ShowAdditionalInfoCommand: ViewCommand<TrackingTaxiView>("showAdditionalInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showAdditionalInfo()
        }
    }
    override fun showAdditionalInfo() {
        val showAdditionalInfoCommand = ShowAdditionalInfoCommand()
        viewCommands.beforeApply(showAdditionalInfoCommand)
        if (hasNotView()) return
        for (view in views) view.showAdditionalInfo()
        viewCommands.afterApply(showAdditionalInfoCommand)
    }

    inner class ShowOfferListCommand: ViewCommand<TrackingTaxiView>("showOfferList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.showOfferList()
        }
    }
    override fun showOfferList() {
        val showOfferListCommand = ShowOfferListCommand()
        viewCommands.beforeApply(showOfferListCommand)
        if (hasNotView()) return
        for (view in views) view.showOfferList()
        viewCommands.afterApply(showOfferListCommand)
    }

    inner class StartCallCommand(val contact: CityContact): ViewCommand<TrackingTaxiView>("startCall", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TrackingTaxiView) {
            mvpView.startCall(contact)
        }
    }
    override fun startCall(contact: CityContact) {
        val startCallCommand = StartCallCommand(contact)
        viewCommands.beforeApply(startCallCommand)
        if (hasNotView()) return
        // If several views are attached, each of them starts the call, because the loop delivers
        // to every view.
        for (view in views) view.startCall(contact)
        viewCommands.afterApply(startCallCommand)
    }
}
