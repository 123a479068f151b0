/*
 * Records each call a presenter makes on the taxi main screen's view and forwards it to the
 * attached views, so that no call is lost while no view is attached. Every MainView method builds
 * a command object carrying its arguments and hands it to the Moxy command queue before touching
 * any view. If a view is attached, the call runs on it at once and the command is then dropped. If
 * none is attached, the command waits in the queue and runs once on the next view that attaches.
 * Each command's apply method makes that later call with the arguments it stored.
 */
package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.RouteLinePoint
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Stands in for MainView on the presenter side. Calls reach real views only through this class,
 * which keeps the pending-command queue in viewCommands and the attached views in views, both
 * inherited from MvpViewState.
 */
class `MainView$$State` : MvpViewState<MainView>(), MainView {

    /**
     * Every method in this class follows the same three steps, and their order matters.
     * beforeApply queues the command first. The early return when hasNotView is true then leaves
     * it queued for replay on the next attach. afterApply runs only after all views have handled
     * the call. Under the one-execution strategy it removes the command, so a view that attaches
     * later does not see it again. Calling afterApply before the views, or queuing after the
     * return, would lose the call or replay it.
     */
    override fun init() {
        val command = InitCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.init() }
        viewCommands.afterApply(command)
    }

    /**
     * A null profile is queued and forwarded unchanged, so a replay also delivers null.
     */
    override fun showProfile(profile: Profile?) {
        val command = ShowProfileCommand(profile)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showProfile(profile) }
        viewCommands.afterApply(command)
    }

    override fun showOrder(order: Order) {
        val command = ShowOrderCommand(order)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showOrder(order) }
        viewCommands.afterApply(command)
    }

    /**
     * Both flags are stored separately in the command, so a replay gets the exact pair, for
     * example allowed=false with hasSelectedOptions=true.
     */
    override fun showTariffOptionsAllowed(allowed: Boolean, hasSelectedOptions: Boolean) {
        val command = ShowTariffOptionsAllowedCommand(allowed, hasSelectedOptions)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showTariffOptionsAllowed(allowed, hasSelectedOptions) }
        viewCommands.afterApply(command)
    }

    /**
     * The performRequests flag is stored with the tariff. A replay on a newly attached view
     * therefore passes the same flag again.
     */
    override fun showTariff(tariff: Tariff?, performRequests: Boolean) {
        val command = ShowTariffCommand(tariff, performRequests)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showTariff(tariff, performRequests) }
        viewCommands.afterApply(command)
    }

    override fun showTariffList(tariffList: List<Tariff>, isLongNames: Boolean) {
        val command = ShowTariffListCommand(tariffList, isLongNames)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showTariffList(tariffList, isLongNames) }
        viewCommands.afterApply(command)
    }

    override fun showTariffGroupList(tariffGroupList: List<Pair<Boolean, TariffGroup>>) {
        val command = ShowTariffGroupListCommand(tariffGroupList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showTariffGroupList(tariffGroupList) }
        viewCommands.afterApply(command)
    }

    /**
     * The command stores the list reference rather than a copy. Changes the caller makes to that
     * list before a queued replay are seen by the view.
     */
    override fun showAddressList(addressList: List<Address>, isShouldCostRequest: Boolean) {
        val command = ShowAddressListCommand(addressList, isShouldCostRequest)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showAddressList(addressList, isShouldCostRequest) }
        viewCommands.afterApply(command)
    }

    override fun updateAddressBlock(addressList: List<Address>) {
        val command = UpdateAddressBlockCommand(addressList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.updateAddressBlock(addressList) }
        viewCommands.afterApply(command)
    }

    override fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean) {
        val command = InitCheckingOrderInfoCommand(processing, shouldStartTracking)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.initCheckingOrderInfo(processing, shouldStartTracking) }
        viewCommands.afterApply(command)
    }

    /**
     * The Int is kept as given. Its meaning is left to the view.
     */
    override fun restartMap(map: Int) {
        val command = RestartMapCommand(map)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.restartMap(map) }
        viewCommands.afterApply(command)
    }

    override fun showOrderCreationWarning() {
        val command = ShowOrderCreationWarningCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showOrderCreationWarning() }
        viewCommands.afterApply(command)
    }

    /**
     * The queued command holds the listener until the command is applied. Until then the listener
     * stays reachable from this state object.
     */
    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        val command = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showNetworkErrorDialog(listener) }
        viewCommands.afterApply(command)
    }

    override fun prepareCarsRequest() {
        val command = PrepareCarsRequestCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.prepareCarsRequest() }
        viewCommands.afterApply(command)
    }

    /**
     * The nested pair is stored and forwarded as one value. Its parts are never read here.
     */
    override fun showMarker(marker: Pair<Boolean, Pair<Boolean, String>>) {
        val command = ShowMarkerCommand(marker)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showMarker(marker) }
        viewCommands.afterApply(command)
    }

    /**
     * Both lists in the route pair travel together in one command, so a replay cannot split points
     * from coordinates.
     */
    override fun showRouteLine(route: Pair<List<RouteLinePoint>, List<LatLng>>) {
        val command = ShowRouteLineCommand(route)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showRouteLine(route) }
        viewCommands.afterApply(command)
    }

    /**
     * Both doubles are forwarded exactly as given. No rounding or unit conversion happens here.
     */
    override fun showOrderSummaryData(summaryTime: Double, summaryDistance: Double) {
        val command = ShowOrderSummaryDataCommand(summaryTime, summaryDistance)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showOrderSummaryData(summaryTime, summaryDistance) }
        viewCommands.afterApply(command)
    }

    /**
     * Five arguments are stored in this order and forwarded in the same order. offeredPrice alone
     * may be null.
     */
    override fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String, offeredPrice: String?) {
        val command = StartTrackingCommand(orderId, orderNumber, orderType, orderStatus, offeredPrice)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.startTracking(orderId, orderNumber, orderType, orderStatus, offeredPrice) }
        viewCommands.afterApply(command)
    }

    /**
     * Every car in the list reaches the view in one call. An empty list is still queued and
     * forwarded.
     */
    override fun showCarList(carList: List<OnMapAttachable>) {
        val command = ShowCarListCommand(carList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showCarList(carList) }
        viewCommands.afterApply(command)
    }

    /**
     * The screen state object is queued whole. If no view is attached, it is replayed once on the
     * next attach.
     */
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showScreenState(screenState) }
        viewCommands.afterApply(command)
    }

    /**
     * An empty durations list is forwarded like any other. Nothing here checks its size against
     * the car list.
     */
    override fun showCarsDuration(durationList: List<Int>) {
        val command = ShowCarsDurationCommand(durationList)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showCarsDuration(durationList) }
        viewCommands.afterApply(command)
    }

    /**
     * This follows the same queue, forward and remove pattern. A first-launch call made while no
     * view is attached runs once on the first view that attaches.
     */
    override fun onFirstLaunch() {
        val command = OnFirstLaunchCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.onFirstLaunch() }
        viewCommands.afterApply(command)
    }

    /**
     * Moxy calls apply to replay a queued call on a view that attaches later. Each command class
     * below carries the arguments of one method and passes them back unchanged.
     */
    inner class InitCommand : ViewCommand<MainView>("init", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.init()
        }
    }

    /**
     * Keeps the nullable profile so a replay reproduces the original call exactly, null included.
     */
    inner class ShowProfileCommand(val profile: Profile?) : ViewCommand<MainView>("showProfile", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showProfile(profile)
        }
    }

    inner class ShowOrderCommand(val order: Order) : ViewCommand<MainView>("showOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showOrder(order)
        }
    }

    inner class ShowTariffOptionsAllowedCommand(val allowed: Boolean, val hasSelectedOptions: Boolean) : ViewCommand<MainView>("showTariffOptionsAllowed", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showTariffOptionsAllowed(allowed, hasSelectedOptions)
        }
    }

    inner class ShowTariffCommand(val tariff: Tariff?, val performRequests: Boolean) : ViewCommand<MainView>("showTariff", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showTariff(tariff, performRequests)
        }
    }

    /**
     * Stores the tariff list together with its isLongNames flag, so both reach the view in one
     * call.
     */
    inner class ShowTariffListCommand(val tariffList: List<Tariff>, val isLongNames: Boolean) : ViewCommand<MainView>("showTariffList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showTariffList(tariffList, isLongNames)
        }
    }

    inner class ShowTariffGroupListCommand(val tariffGroupList: List<Pair<Boolean, TariffGroup>>) : ViewCommand<MainView>("showTariffGroupList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showTariffGroupList(tariffGroupList)
        }
    }

    inner class ShowAddressListCommand(val addressList: List<Address>, val isShouldCostRequest: Boolean) : ViewCommand<MainView>("showAddressList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showAddressList(addressList, isShouldCostRequest)
        }
    }

    inner class UpdateAddressBlockCommand(val addressList: List<Address>) : ViewCommand<MainView>("updateAddressBlock", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.updateAddressBlock(addressList)
        }
    }

    inner class InitCheckingOrderInfoCommand(val processing: Boolean, val shouldStartTracking: Boolean) : ViewCommand<MainView>("initCheckingOrderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.initCheckingOrderInfo(processing, shouldStartTracking)
        }
    }

    /**
     * The map value is kept as an Int and passed through as is.
     */
    inner class RestartMapCommand(val map: Int) : ViewCommand<MainView>("restartMap", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.restartMap(map)
        }
    }

    inner class ShowOrderCreationWarningCommand : ViewCommand<MainView>("showOrderCreationWarning", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showOrderCreationWarning()
        }
    }

    /**
     * Holds a reference to the listener, not a copy, so the view receives the same listener
     * object.
     */
    inner class ShowNetworkErrorDialogCommand(val listener: RequestStatusListener) : ViewCommand<MainView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    inner class PrepareCarsRequestCommand : ViewCommand<MainView>("prepareCarsRequest", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.prepareCarsRequest()
        }
    }

    /**
     * Holds the nested pair exactly as the presenter built it.
     */
    inner class ShowMarkerCommand(val marker: Pair<Boolean, Pair<Boolean, String>>) : ViewCommand<MainView>("showMarker", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showMarker(marker)
        }
    }

    inner class ShowRouteLineCommand(val route: Pair<List<RouteLinePoint>, List<LatLng>>) : ViewCommand<MainView>("showRouteLine", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showRouteLine(route)
        }
    }

    inner class ShowOrderSummaryDataCommand(val summaryTime: Double, val summaryDistance: Double) : ViewCommand<MainView>("showOrderSummaryData", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showOrderSummaryData(summaryTime, summaryDistance)
        }
    }

    /**
     * The property order matches the method's parameter order, which apply relies on when it
     * forwards them positionally.
     */
    inner class StartTrackingCommand(val orderId: String,
                                     val orderNumber: String,
                                     val orderType: String,
                                     val orderStatus: String,
                                     val offeredPrice: String?) : ViewCommand<MainView>("startTracking", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.startTracking(orderId, orderNumber, orderType, orderStatus, offeredPrice)
        }
    }

    inner class ShowCarListCommand(val carList: List<OnMapAttachable>) : ViewCommand<MainView>("showCarList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showCarList(carList)
        }
    }

    /**
     * Replays the stored screen state onto a view that attaches after the original call.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<MainView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showScreenState(screenState)
        }
    }

    inner class ShowCarsDurationCommand(val durationList: List<Int>) : ViewCommand<MainView>("showCarsDuration", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.showCarsDuration(durationList)
        }
    }

    /**
     * Has no arguments. It carries only its tag and the one-execution strategy, so it runs once on
     * the next view.
     */
    inner class OnFirstLaunchCommand : ViewCommand<MainView>("onFirstLaunch", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainView) {
            mvpView.onFirstLaunch()
        }
    }

}
