/*
 * Sits between the presenter and the attached TrackingShopView instances, turning each view call
 * into a command object. Each method builds its command, hands it to the command queue, forwards
 * the call to every attached view, and then reports the command as applied. The inner command
 * classes capture a call's arguments so the queue can replay them later through apply. All
 * commands use the one-execution strategy. A call made while no view is attached waits in the
 * queue until a view attaches, and once applied it is not replayed again.
 */
package com.veltalix.demorestaurant.ui.tracking.shop

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Implements the view interface itself, so the presenter calls it exactly as it would a real view;
 * views holds the currently attached views.
 */
class `TrackingShopView$$State` : MvpViewState<TrackingShopView>(), TrackingShopView {

    override fun initVars(profile: Profile, order: Order) {
        val command = InitVarsCommand(profile, order)
        // beforeApply has to run before the attach check, because it keeps the command queued when
        // no view is present; skipping it would lose the call.
        viewCommands.beforeApply(command)

        // With no view attached the method stops here, leaving the command queued and skipping
        // afterApply; the command is applied later, when a view attaches.
        if (hasNotView()) return

        // Every attached view receives the same argument objects that were captured in the
        // command.
        for (view in views) {
            view.initVars(profile, order)
        }

        // afterApply lets the strategy drop the command now that it has reached the views, so a
        // later re-attach does not show it again.
        viewCommands.afterApply(command)
    }

    override fun showOrderTracking(orderStatus: String, orderTime: String?, phone: String, payment: String,
                                   isDelivery: Boolean, address: String, imageList: List<Pair<String, String?>>,
                                   addressList: List<Address>) {
        // This and the other show methods follow the same sequence as initVars: queue, attach
        // check, forward, release.
        val command = ShowOrderTrackingCommand(orderStatus, orderTime, phone, payment, isDelivery, address, imageList, addressList)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showOrderTracking(orderStatus, orderTime, phone, payment, isDelivery, address, imageList, addressList)
        }

        viewCommands.afterApply(command)
    }

    override fun showCartData(cartCost: String, cartList: List<CartItem>, tariffName: String,
                              deliveryCost: String, deliveryType: String, summaryCost: String) {
        val command = ShowCartDataCommand(cartCost, cartList, tariffName, deliveryCost, deliveryType, summaryCost)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showCartData(cartCost, cartList, tariffName, deliveryCost, deliveryType, summaryCost)
        }

        viewCommands.afterApply(command)
    }

    override fun showRating(rating: Int?, orderId: String) {
        val command = ShowRatingCommand(rating, orderId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showRating(rating, orderId)
        }

        viewCommands.afterApply(command)
    }

    override fun showCar(car: Car) {
        val command = ShowCarCommand(car)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showCar(car)
        }

        viewCommands.afterApply(command)
    }

    override fun showOrder(order: Order) {
        val command = ShowOrderCommand(order)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showOrder(order)
        }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showScreenState(screenState)
        }

        viewCommands.afterApply(command)
    }


    /**
     * Holds the arguments of one initVars call. The name and strategy class passed to ViewCommand
     * identify the command and decide how the queue treats it.
     */
    inner class InitVarsCommand(
        val profile: Profile,
        val order: Order
    ) : ViewCommand<TrackingShopView>(
        "initVars", OneExecutionStateStrategy::class.java
    ) {

        /**
         * Runs when the queue replays the command to a newly attached view, using the arguments
         * captured at the original call.
         */
        override fun apply(mvpView: TrackingShopView) {
            mvpView.initVars(profile, order)
        }
    }

    /**
     * Captures all eight showOrderTracking arguments, including the nullable orderTime and both
     * lists, by reference.
     */
    inner class ShowOrderTrackingCommand(
        val orderStatus: String,
        val orderTime: String?,
        val phone: String,
        val payment: String,
        val isDelivery: Boolean,
        val address: String,
        val imageList: List<Pair<String, String?>>,
        val addressList: List<Address>
    ) : ViewCommand<TrackingShopView>(
        "showOrderTracking", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showOrderTracking(orderStatus, orderTime, phone, payment, isDelivery, address, imageList, addressList)
        }
    }

    inner class ShowCartDataCommand(
        val cartCost: String,
        val cartList: List<CartItem>,
        val tariffName: String,
        val deliveryCost: String,
        val deliveryType: String,
        val summaryCost: String
    ) : ViewCommand<TrackingShopView>(
        "showCartData", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showCartData(cartCost, cartList, tariffName, deliveryCost, deliveryType, summaryCost)
        }
    }

    inner class ShowRatingCommand(
        val rating: Int?,
        val orderId: String
    ) : ViewCommand<TrackingShopView>(
        "showRating", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showRating(rating, orderId)
        }
    }

    inner class ShowCarCommand(
        val car: Car
    ) : ViewCommand<TrackingShopView>(
        "showCar", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showCar(car)
        }
    }

    inner class ShowOrderCommand(
        val order: Order
    ) : ViewCommand<TrackingShopView>(
        "showOrder", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showOrder(order)
        }
    }

    inner class ShowScreenStateCommand(
        val screenState: ScreenState
    ) : ViewCommand<TrackingShopView>(
        "showScreenState", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: TrackingShopView) {
            mvpView.showScreenState(screenState)
        }
    }
}
