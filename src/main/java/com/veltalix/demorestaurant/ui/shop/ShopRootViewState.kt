/*
 * Relays each ShopRootView call from a presenter to all attached views through a command queue.
 * Each method builds a command holding its arguments and passes it to the queue's beforeApply. It
 * returns early when no view is attached; otherwise it calls the same method on every view and
 * then passes the command to afterApply. With the one-execution strategy used by every command
 * here, a call made with no view attached waits in the queue until a view attaches, and a
 * delivered call is removed so it is not repeated.
 */
package com.veltalix.demorestaurant.ui.shop

import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.state.ScreenState
import kotlin.Triple
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `ShopRootView$$State` : MvpViewState<ShopRootView>(), ShopRootView {
    override fun prepareFirstScreen() {
        val command = PrepareFirstScreenCommand()
        // Registering first is what keeps the command when no view is present; moving this below
        // the hasNotView check would silently discard calls made while detached.
        viewCommands.beforeApply(command)

        // When detached, the command stays queued, and the base class applies it through
        // PrepareFirstScreenCommand.apply once a view attaches.
        if (hasNotView()) {
            return
        }

        for(view in views){
            view.prepareFirstScreen()
        }
        // Reached only after delivery, so the strategy removes the command here; a call that
        // returned early never gets this step and remains pending.
        viewCommands.afterApply(command)
    }

    override fun setBottomButtonText(text: String) {
        val command = SetBottomButtonTextCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.setBottomButtonText(text)
        }
        viewCommands.afterApply(command)
    }

    override fun showReceivedCartItems(
        cartList: MutableList<CartItem>,
        summaryCost: Double,
        summaryCostNoDiscount: Double?,
        deliveryCost: Double,
        deliveryType: String,
        discount: String,
        comment: String,
        removedData: MutableList<Triple<Boolean, String, String>>,
    ) {
        // The command stores the same list references it was given, so changes made to cartList or
        // removedData before a queued command is replayed are what the view will see.
        val command = ShowReceivedCartItemsCommand(
            cartList,
            summaryCost,
            summaryCostNoDiscount,
            deliveryCost,
            deliveryType,
            discount,
            comment,
            removedData
        )
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        // Every attached view receives identical arguments, including the shared mutable lists, so
        // one view changing a list affects the others.
        for(view in views){
            view.showReceivedCartItems(
                cartList,
                summaryCost,
                summaryCostNoDiscount,
                deliveryCost,
                deliveryType,
                discount,
                comment,
                removedData
            )
        }
        viewCommands.afterApply(command)
    }

    override fun showState(state: String) {
        val command = ShowStateCommand(state)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showState(state)
        }
        viewCommands.afterApply(command)
    }

    override fun showStartDestination(destination: Int) {
        val command = ShowStartDestinationCommand(destination)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showStartDestination(destination)
        }
        viewCommands.afterApply(command)
    }

    override fun showScreenState(state: ScreenState) {
        val command = ShowScreenStateCommand(state)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.showScreenState(state)
        }
        viewCommands.afterApply(command)
    }

    override fun setToolbarText(title: String) {
        val command = SetToolbarTextCommand(title)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for(view in views){
            view.setToolbarText(title)
        }
        viewCommands.afterApply(command)
    }

    /**
     * The tag string and strategy class go to the ViewCommand base; each tag matches its method
     * name, and every command here uses the one-execution strategy.
     */
    inner class PrepareFirstScreenCommand : ViewCommand<ShopRootView>("prepareFirstScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ShopRootView) {
            mvpView.prepareFirstScreen()
        }
    }

    inner class SetBottomButtonTextCommand(val text: String) : ViewCommand<ShopRootView>("setBottomButtonText", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ShopRootView) {
            mvpView.setBottomButtonText(text)
        }
    }

    /**
     * Keeps all eight cart arguments as properties so a queued call can be replayed later with
     * exactly the values from the original call.
     */
    inner class ShowReceivedCartItemsCommand(
        val cartList: MutableList<CartItem>,
        val summaryCost: Double,
        val summaryCostNoDiscount: Double?,
        val deliveryCost: Double,
        val deliveryType: String,
        val discount: String,
        val comment: String,
        val removedData: MutableList<Triple<Boolean, String, String>>,
        ) : ViewCommand<ShopRootView>("showReceivedCartItems", OneExecutionStateStrategy::class.java){
            /**
             * Used when the queue replays this command on a view that attaches later.
             */
            override fun apply(mvpView: ShopRootView) {
                mvpView.showReceivedCartItems(
                    cartList,
                    summaryCost,
                    summaryCostNoDiscount,
                    deliveryCost,
                    deliveryType,
                    discount,
                    comment,
                    removedData
                )
            }
    }

    inner class ShowStateCommand(val state: String) : ViewCommand<ShopRootView>("showState", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ShopRootView) {
            mvpView.showState(state)
        }
    }

    inner class ShowStartDestinationCommand(val destination: Int) : ViewCommand<ShopRootView>("showStartDestination", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ShopRootView) {
            mvpView.showStartDestination(destination)
        }
    }

    inner class ShowScreenStateCommand(val state: ScreenState) : ViewCommand<ShopRootView>("showScreenState", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ShopRootView) {
            mvpView.showScreenState(state)
        }
    }

    /**
     * The title is stored so a toolbar update sent before a view attached is still applied once,
     * after attachment.
     */
    inner class SetToolbarTextCommand(val title: String) : ViewCommand<ShopRootView>("setToolbarText", OneExecutionStateStrategy::class.java){
        override fun apply(mvpView: ShopRootView) {
            mvpView.setToolbarText(title)
        }
    }
}
