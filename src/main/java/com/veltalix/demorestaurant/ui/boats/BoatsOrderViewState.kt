/*
 * Stands between the presenter and every attached BoatsOrderView. Each interface call is wrapped
 * in a command object that holds its arguments, registered with viewCommands, forwarded to all
 * views and then passed to afterApply. Because every command uses OneExecutionStateStrategy,
 * beforeApply queues it and afterApply drops it. A call made with views attached therefore runs
 * once and leaves nothing queued, while a call made with none stays queued. When a view later
 * attaches, queued commands run through their apply methods, which repeat the original call with
 * the stored arguments.
 */
package com.veltalix.demorestaurant.ui.boats

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.response.boats.DetailCostInfo
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `BoatsOrderView$$State` : MvpViewState<BoatsOrderView>(), BoatsOrderView {

    /**
     * The call is wrapped in a command before anything else so that it can be queued.
     */
    override fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean) {
        val command = InitCheckingOrderInfoCommand(processing, shouldStartTracking)
        // beforeApply must come first so the command is already queued if the early return below
        // is taken.
        viewCommands.beforeApply(command)
        // With no view attached, returning here skips afterApply, so the command stays queued for
        // the next view that attaches.
        if (hasNotView()) {
            return
        }
        // Every attached view receives the same two flags.
        for (view in views) {
            view.initCheckingOrderInfo(processing, shouldStartTracking)
        }
        // afterApply runs only after all views were called, and it removes the command under the
        // one-execution strategy.
        viewCommands.afterApply(command)
    }

    override fun showAddressList(addressList: List<Address> ) {
        // The command keeps the caller's list reference, so changes made to that list before a
        // queued replay are what the view receives.
        val command = ShowAddressListCommand(addressList)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showAddressList(addressList)
        }
        viewCommands.afterApply(command)
    }

    override fun showHeader(boatName: String, description: String, dockName: String, tagList: List<String>, photo: List<String?>, status: String, inFavorites: Boolean) {
        // All seven header values are captured so that a queued header can be replayed as one
        // call.
        val command = ShowHeaderCommand(boatName, description, dockName, tagList, photo, status, inFavorites)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showHeader(boatName, description, dockName, tagList, photo, status, inFavorites)
        }
        viewCommands.afterApply(command)
    }

    override fun showCaptain(name: String, rating: Float, rateCount: String, photo: String) {
        // rating stays a Float while rateCount already arrives as a String, and both are stored
        // unchanged.
        val command = ShowCaptainCommand(name, rating, rateCount, photo)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showCaptain(name, rating, rateCount, photo)
        }
        viewCommands.afterApply(command)
    }

    override fun showCostData(costData: DetailCostInfo?) {
        // A null costData is queued and forwarded as is, so views must accept null.
        val command = ShowCostDataCommand(costData)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showCostData(costData)
        }
        viewCommands.afterApply(command)
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        // The listener object is held by the command until a view attaches and the command runs.
        val command = ShowNetworkErrorDialogCommand(listener)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showNetworkErrorDialog(listener)
        }
        viewCommands.afterApply(command)
    }

    override fun showOrderCreationWarning() {
        // Each call creates a fresh command, so two calls made with no view attached queue two
        // warnings.
        val command = ShowOrderCreationWarningCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showOrderCreationWarning()
        }
        viewCommands.afterApply(command)
    }

    override fun showPassenger(orderForYourself: Boolean, passenger: Passenger?) {
        // passenger may be null, and orderForYourself travels with it unchanged.
        val command = ShowPassengerCommand(orderForYourself, passenger)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showPassenger(orderForYourself, passenger)
        }
        viewCommands.afterApply(command)
    }

    override fun showTimetableList(timetableList: List<IHasId>) {
        // Entries are typed only as IHasId here, and the view decides how to show them.
        val command = ShowTimetableListCommand(timetableList)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showTimetableList(timetableList)
        }
        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        // Screen state takes the same path: it is queued, sent to each view and then dropped.
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showScreenState(screenState)
        }
        viewCommands.afterApply(command)
    }

    override fun startTracking(orderId: String, orderNumber: String, orderType: String, orderStatus: String?) {
        // Of the four tracking values, only orderStatus may be null.
        val command = StartTrackingCommand(orderId, orderNumber, orderType, orderStatus)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.startTracking(orderId, orderNumber, orderType, orderStatus)
        }
        // Because the command is removed here, tracking is not started again when the view is
        // recreated.
        viewCommands.afterApply(command)
    }

    /**
     * The string names the command after its view method, and the strategy class controls how long
     * the queue keeps it.
     */
    inner class InitCheckingOrderInfoCommand internal constructor(
            @JvmField val processing: Boolean,
            @JvmField val shouldStartTracking: Boolean
    ) : ViewCommand<BoatsOrderView>("initCheckingOrderInfo", OneExecutionStateStrategy::class.java) {
        /**
         * Moxy calls this when a queued command is replayed on a newly attached view.
         */
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.initCheckingOrderInfo(processing, shouldStartTracking)
        }
    }

    /**
     * Holds the address list until the command is applied.
     */
    inner class ShowAddressListCommand internal constructor(
            @JvmField val addressList: List<Address>
    ) : ViewCommand<BoatsOrderView>("showAddressList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showAddressList(addressList)
        }
    }

    inner class ShowHeaderCommand internal constructor(
            @JvmField val boatName: String,
            @JvmField val description: String,
            @JvmField val dockName: String,
            @JvmField val tagList: List<String>,
            @JvmField val photo: List<String?>,
            @JvmField val status: String,
            @JvmField val inFavorites: Boolean
    ) : ViewCommand<BoatsOrderView>("showHeader", OneExecutionStateStrategy::class.java) {
        /**
         * The seven values are passed back in the same order the interface declares them.
         */
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showHeader(boatName, description, dockName, tagList, photo, status, inFavorites)
        }
    }

    /**
     * Stores the captain's four values exactly as they were received.
     */
    inner class ShowCaptainCommand internal constructor(
            @JvmField val name: String,
            @JvmField val rating: Float,
            @JvmField val rateCount: String,
            @JvmField val photo: String
    ) : ViewCommand<BoatsOrderView>("showCaptain", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showCaptain(name, rating, rateCount, photo)
        }
    }

    /**
     * costData may be null here as well.
     */
    inner class ShowCostDataCommand internal constructor(
            @JvmField val costData: DetailCostInfo?
    ) : ViewCommand<BoatsOrderView>("showCostData", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showCostData(costData)
        }
    }

    /**
     * Keeps a strong reference to the listener while the command is queued.
     */
    inner class ShowNetworkErrorDialogCommand internal constructor(
            @JvmField val listener: RequestStatusListener
    ) : ViewCommand<BoatsOrderView>("showNetworkErrorDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showNetworkErrorDialog(listener)
        }
    }

    /**
     * The constructor is empty because the command carries no state beyond its name and strategy.
     */
    inner class ShowOrderCreationWarningCommand internal constructor(
    ) : ViewCommand<BoatsOrderView>("showOrderCreationWarning", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showOrderCreationWarning()
        }
    }

    /**
     * Pairs the flag with a nullable passenger.
     */
    inner class ShowPassengerCommand internal constructor(
            @JvmField val orderForYourself: Boolean,
            @JvmField val passenger: Passenger?
    ) : ViewCommand<BoatsOrderView>("showPassenger", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showPassenger(orderForYourself, passenger)
        }
    }

    /**
     * Holds the timetable entries until the command is applied.
     */
    inner class ShowTimetableListCommand internal constructor(
            @JvmField val timetableList: List<IHasId>
    ) : ViewCommand<BoatsOrderView>("showTimetableList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showTimetableList(timetableList)
        }
    }

    /**
     * Holds the single ScreenState value to pass on.
     */
    inner class ShowScreenStateCommand internal constructor(
            @JvmField val screenState: ScreenState
    ) : ViewCommand<BoatsOrderView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.showScreenState(screenState)
        }
    }

    /**
     * orderStatus stays nullable here to match startTracking.
     */
    inner class StartTrackingCommand internal constructor(
            @JvmField val orderId: String,
            @JvmField val orderNumber: String,
            @JvmField val orderType: String,
            @JvmField val orderStatus: String?
    ) : ViewCommand<BoatsOrderView>("startTracking", OneExecutionStateStrategy::class.java) {
        /**
         * Replays tracking with the four stored values exactly as they were first passed.
         */
        override fun apply(mvpView: BoatsOrderView) {
            mvpView.startTracking(orderId, orderNumber, orderType, orderStatus)
        }
    }
}
