/*
 * Moxy view state for DetailOrderView that turns each of the nine calls into a ViewCommand. Each
 * override queues its command with beforeApply, returns early when no view is attached, otherwise
 * calls the same method on every attached view and then calls afterApply. The inner command
 * classes replay a queued call on a view that attaches later, and their one-execution strategy
 * drops a command once delivered.
 */
package com.veltalix.demorestaurant.ui.tracking.detail_order

import androidx.core.util.Pair
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.data.network.response.order.CarData
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `DetailOrderView$$State` : MvpViewState<DetailOrderView>(), DetailOrderView {

    /**
     * Captures order and the nullable carData in the command first, so a view attaching later
     * receives both.
     */
    override fun showOrder(order: Order, carData: CarData?) {
        val command = ShowOrderCommand(order, carData)
        // Queuing precedes the view check; moving it after the early return would lose calls made
        // while no view is attached.
        viewCommands.beforeApply(command)
        // With no view, the command stays queued and afterApply is skipped until a view attaches
        // and the queue replays it.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showOrder(order, carData)
        }

        // Called only after every attached view ran the method; the one-execution strategy then
        // removes the command.
        viewCommands.afterApply(command)
    }

    override fun showAddressList(addressList: List<Address>, order: Order) {
        val command = ShowAddressListCommand(addressList, order)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showAddressList(addressList, order)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A null rating is queued and forwarded as-is; nothing here filters it.
     */
    override fun showRating(rating: Int?) {
        val command = ShowRatingCommand(rating)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showRating(rating)
        }

        viewCommands.afterApply(command)
    }

    override fun showRejectButton(show: Boolean) {
        val command = ShowRejectButtonCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showRejectButton(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * A null reportUrl is queued and forwarded as-is.
     */
    override fun showReportButton(reportUrl: String?) {
        val command = ShowReportButtonCommand(reportUrl)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showReportButton(reportUrl)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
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

    /**
     * Reports the tip-sending result; a result given with no view attached waits in the queue for
     * the next view.
     */
    override fun onTipsSent(success: Boolean) {
        val command = OnTipsSentCommand(success)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.onTipsSent(success)
        }

        viewCommands.afterApply(command)
    }

    /**
     * tipList and summaryCost are captured together, so a late view receives both in one showTips
     * call.
     */
    override fun showTips(tipList: List<Pair<WorkerTipsType, Float>>, summaryCost: String) {
        val command = ShowTipsCommand(tipList, summaryCost)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showTips(tipList, summaryCost)
        }

        viewCommands.afterApply(command)
    }

    /**
     * All three identifiers are required non-null Strings and travel together in
     * StartTrackingCommand.
     */
    override fun startTracking(orderId: String, orderNumber: String, orderType: String) {
        val command = StartTrackingCommand(orderId, orderNumber, orderType)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.startTracking(orderId, orderNumber, orderType)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Holds both arguments so apply can call showAddressList on a view attached after the call.
     */
    inner class ShowAddressListCommand(val addressList: List<Address>, val order: Order) :
        ViewCommand<DetailOrderView>("showAddressList",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showAddressList(addressList, order)
        }
    }

    /**
     * apply passes the stored, possibly null, rating to the view it is replayed on.
     */
    inner class ShowRatingCommand(val rating: Int?) :
        ViewCommand<DetailOrderView>(
            "showRating",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showRating(rating)
        }
    }

    /**
     * Delivers a stored tip result once to the view it is applied to.
     */
    inner class OnTipsSentCommand(val success: Boolean) :
        ViewCommand<DetailOrderView>(
            "onTipsSent",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.onTipsSent(success)
        }
    }

    /**
     * Keeps the tip list and total so a queued showTips can be replayed whole.
     */
    inner class ShowTipsCommand(
        val tipList: List<Pair<WorkerTipsType, Float>>,
        val summaryCost: String
    ) :
        ViewCommand<DetailOrderView>(
            "showTips",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showTips(tipList, summaryCost)
        }
    }

    /**
     * Stores the Boolean flag for a queued showRejectButton.
     */
    inner class ShowRejectButtonCommand(val show: Boolean) :
        ViewCommand<DetailOrderView>("showRejectButton",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showRejectButton(show)
        }
    }

    /**
     * Stores the nullable reportUrl for a queued showReportButton.
     */
    inner class ShowReportButtonCommand(val reportUrl: String?) :
        ViewCommand<DetailOrderView>("showReportButton",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showReportButton(reportUrl)
        }
    }

    /**
     * Replays showOrder with the order and the possibly null carData it captured.
     */
    inner class ShowOrderCommand(val order: Order, val carData: CarData?) :
        ViewCommand<DetailOrderView>("showOrder",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showOrder(order, carData)
        }
    }

    /**
     * Replays the captured screenState on a view that attaches later.
     */
    inner class ShowScreenStateCommand(val screenState: ScreenState) :
        ViewCommand<DetailOrderView>("showScreenState",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.showScreenState(screenState)
        }
    }

    /**
     * Replays startTracking with the three captured identifiers in their original argument order.
     */
    inner class StartTrackingCommand(val orderId: String, val orderNumber: String, val orderType: String) :
        ViewCommand<DetailOrderView>("startTracking",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(mvpView: DetailOrderView) {
            mvpView.startTracking(orderId, orderNumber, orderType)
        }
    }


}
