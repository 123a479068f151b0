/*
 * Implements every screen method as a queued command, so presenter calls survive periods when no
 * checkout screen is attached. Each override builds a command object that holds its arguments and
 * registers it with viewCommands through beforeApply. If views are attached, it then calls the
 * same method on each of them and finishes with afterApply. Under OneExecutionStateStrategy, a
 * command registered while detached stays queued and runs once through its apply method when a
 * view attaches. A command that was delivered directly is removed again by afterApply, so nothing
 * runs twice.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Moxy resolves the view state by this class name
class `ShopCheckoutView$$State` : MvpViewState<ShopCheckoutView>(), ShopCheckoutView {

    inner class CreateOrderCommand : ViewCommand<ShopCheckoutView>("createOrder", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.createOrder()
        }
    }

    /**
     * Every override in this class follows the same four steps, and their order matters.
     * beforeApply must queue the command before the early return, otherwise a call made with no
     * view attached would be lost.
     */
    override fun createOrder() {
        val command = CreateOrderCommand()
        viewCommands.beforeApply(command)

        // Returning here skips afterApply, which is what keeps the queued command waiting for the
        // next attached view.
        if (hasNotView()) return

        // Calls the view method directly rather than command.apply, so each attached view receives
        // the call exactly once.
        for (view in views)
            view.createOrder()

        // Removes the delivered command from the queue so that a later attach does not run it
        // again.
        viewCommands.afterApply(command)
    }

    /**
     * Stores the three arguments as properties, so a delayed apply passes the same objects that
     * were given to initVars; the view state holds references to them until the queued command
     * runs.
     */
    inner class InitVarsCommand(val profile: Profile,
                                val order: Order,
                                val tariff: Tariff) : ViewCommand<ShopCheckoutView>("initVars", OneExecutionStateStrategy::class.java) {
        /**
         * apply runs only for commands still queued when a view attaches; direct delivery in
         * initVars below bypasses it.
         */
        override fun apply(view: ShopCheckoutView) {
            view.initVars(profile, order, tariff)
        }
    }

    override fun initVars(profile: Profile,
                          order: Order,
                          tariff: Tariff) {
        // The command is created on every call, even when views are attached and it will be
        // removed again right after delivery.
        val command = InitVarsCommand(profile, order, tariff)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.initVars(profile, order, tariff)

        viewCommands.afterApply(command)
    }

    /**
     * Both flags are kept together in one command, so a delayed delivery hands the view the pair
     * exactly as the presenter passed it.
     */
    inner class InitCheckingOrderInfoCommand(val processing: Boolean,
                                             val shouldStartTracking: Boolean) : ViewCommand<ShopCheckoutView>("initCheckingOrderInfo", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.initCheckingOrderInfo(processing, shouldStartTracking)
        }
    }

    override fun initCheckingOrderInfo(processing: Boolean,
                                       shouldStartTracking: Boolean) {
        val command = InitCheckingOrderInfoCommand(processing, shouldStartTracking)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.initCheckingOrderInfo(processing, shouldStartTracking)

        viewCommands.afterApply(command)
    }

    inner class ChangeAddressIsSupportedStatusCommand(val addressIsSupported: Boolean) : ViewCommand<ShopCheckoutView>("changeAddressIsSupportedStatus", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.changeAddressIsSupportedStatus(addressIsSupported)
        }
    }

    /**
     * Two calls made while detached are both queued and both applied in order on attach, because
     * the one-execution strategy adds each command without replacing earlier ones with the same
     * name.
     */
    override fun changeAddressIsSupportedStatus(addressIsSupported: Boolean) {
        val command = ChangeAddressIsSupportedStatusCommand(addressIsSupported)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.changeAddressIsSupportedStatus(addressIsSupported)

        viewCommands.afterApply(command)
    }

    /**
     * The two nullable flags are stored as given; a null survives the round trip through the queue
     * and reaches the view unchanged.
     */
    inner class ShowOrderTimeCommand(val orderTime: String,
                                     val isAllowToCreateOrder: Boolean?,
                                     val isToday: Boolean?) : ViewCommand<ShopCheckoutView>("showOrderTime", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showOrderTime(orderTime, isAllowToCreateOrder, isToday)
        }
    }

    override fun showOrderTime(orderTime: String,
                               isAllowToCreateOrder: Boolean?,
                               isToday: Boolean?) {
        val command = ShowOrderTimeCommand(orderTime, isAllowToCreateOrder, isToday)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showOrderTime(orderTime, isAllowToCreateOrder, isToday)

        viewCommands.afterApply(command)
    }

    inner class ShowAddressCommand(val address: Address) : ViewCommand<ShopCheckoutView>("showAddress", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showAddress(address)
        }
    }

    override fun showAddress(address: Address) {
        val command = ShowAddressCommand(address)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showAddress(address)

        viewCommands.afterApply(command)
    }

    /**
     * Carries no data, so a queued instance only records that the warning was requested; two
     * requests made while detached show it twice.
     */
    inner class ShowOrderCreationWarningCommand : ViewCommand<ShopCheckoutView>("showOrderCreationWarning", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showOrderCreationWarning()
        }
    }

    override fun showOrderCreationWarning() {
        val command = ShowOrderCreationWarningCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showOrderCreationWarning()

        viewCommands.afterApply(command)
    }

    inner class ShowPaymentCommand(val payment: PaymentType) : ViewCommand<ShopCheckoutView>("showPayment", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showPayment(payment)
        }
    }

    override fun showPayment(payment: PaymentType) {
        val command = ShowPaymentCommand(payment)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showPayment(payment)

        viewCommands.afterApply(command)
    }

    /**
     * passenger may be null; the command keeps orderForYourself beside it, so the view gets both
     * values in their original pairing.
     */
    inner class ShowPassengerCommand(val orderForYourself: Boolean,
                                     val passenger: Passenger?) : ViewCommand<ShopCheckoutView>("showPassenger", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showPassenger(orderForYourself, passenger)
        }
    }

    override fun showPassenger(orderForYourself: Boolean,
                               passenger: Passenger?) {
        val command = ShowPassengerCommand(orderForYourself, passenger)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showPassenger(orderForYourself, passenger)

        viewCommands.afterApply(command)
    }

    inner class ShowPopupCommand(val text: String) : ViewCommand<ShopCheckoutView>("showPopup", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showPopup(text)
        }
    }

    /**
     * The text is delivered verbatim; the view state does not inspect or merge popup messages.
     */
    override fun showPopup(text: String) {
        val command = ShowPopupCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showPopup(text)

        viewCommands.afterApply(command)
    }

    inner class ShowDeliveryTypeCommand(val deliveryType: String) : ViewCommand<ShopCheckoutView>("showDeliveryType", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showDeliveryType(deliveryType)
        }
    }

    override fun showDeliveryType(deliveryType: String) {
        val command = ShowDeliveryTypeCommand(deliveryType)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showDeliveryType(deliveryType)

        viewCommands.afterApply(command)
    }

    /**
     * Keeps the order identifiers for the tracking call; if no view is attached when tracking
     * starts, the call waits in the queue and runs once on attach rather than being dropped.
     */
    inner class StartTrackingCommand(val orderId: String,
                                     val orderNumber: String,
                                     val orderType: String) : ViewCommand<ShopCheckoutView>("startTracking", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.startTracking(orderId, orderNumber, orderType)
        }
    }

    override fun startTracking(orderId: String,
                               orderNumber: String,
                               orderType: String) {
        val command = StartTrackingCommand(orderId, orderNumber, orderType)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.startTracking(orderId, orderNumber, orderType)

        viewCommands.afterApply(command)
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState) : ViewCommand<ShopCheckoutView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showScreenState(screenState)
        }
    }

    /**
     * Every state change is queued separately, so if several states are reported while detached,
     * the view receives the whole sequence on attach, ending with the latest one.
     */
    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showScreenState(screenState)

        viewCommands.afterApply(command)
    }

    inner class ShowWarningCommand(val text: String) : ViewCommand<ShopCheckoutView>("showWarning", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showWarning(text)
        }
    }

    override fun showWarning(text: String) {
        // Warnings go through the same queue as popups but as a different command, so a warning
        // and a popup issued while detached are replayed in the order they were called.
        val command = ShowWarningCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showWarning(text)

        viewCommands.afterApply(command)
    }

    /**
     * Stores the order id, url and withOrderCreation flag, so a deferred showWebScreen receives
     * them exactly as passed.
     */
    inner class ShowWebScreenCommand(val orderId: String,
                                     val url: String,
                                     val withOrderCreation: Boolean) : ViewCommand<ShopCheckoutView>("showWebScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showWebScreen(orderId, url, withOrderCreation)
        }
    }

    override fun showWebScreen(orderId: String,
                               url: String,
                               withOrderCreation: Boolean) {
        val command = ShowWebScreenCommand(orderId, url, withOrderCreation)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showWebScreen(orderId, url, withOrderCreation)

        viewCommands.afterApply(command)
    }

    inner class EnableBindCheckingProcessCommand(val enabled: Boolean) : ViewCommand<ShopCheckoutView>("enableBindCheckingProcess", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.enableBindCheckingProcess(enabled)
        }
    }

    /**
     * Toggles arrive as separate commands; an enable followed by a disable while detached are both
     * applied, in that order.
     */
    override fun enableBindCheckingProcess(enabled: Boolean) {
        val command = EnableBindCheckingProcessCommand(enabled)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.enableBindCheckingProcess(enabled)

        viewCommands.afterApply(command)
    }

    /**
     * This command and ShowScreenStateCommand both carry a ScreenState, but they have different
     * names and classes, so one never stands in for the other in the queue.
     */
    inner class ShowBonusUpdateStateCommand(val screenState: ScreenState) : ViewCommand<ShopCheckoutView>("showBonusUpdateState", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showBonusUpdateState(screenState)
        }
    }

    override fun showBonusUpdateState(screenState: ScreenState) {
        val command = ShowBonusUpdateStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showBonusUpdateState(screenState)

        viewCommands.afterApply(command)
    }

    /**
     * The cost values and discount text are stored exactly as received; this class does no
     * arithmetic or formatting on them.
     */
    inner class ShowCostValueCommand(val summaryCost: Double,
                                     val summaryCostNoDiscount: Double?,
                                     val deliveryCost: Double?,
                                     val discount: String?) : ViewCommand<ShopCheckoutView>("showCostValue", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.showCostValue(summaryCost, summaryCostNoDiscount, deliveryCost, discount)
        }
    }

    override fun showCostValue(summaryCost: Double, summaryCostNoDiscount: Double?, deliveryCost: Double?, discount: String?) {
        val command = ShowCostValueCommand(summaryCost, summaryCostNoDiscount, deliveryCost, discount)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.showCostValue(summaryCost, summaryCostNoDiscount, deliveryCost, discount)

        viewCommands.afterApply(command)
    }

    /**
     * Carries no data; it only signals the view, through the same queue-then-deliver steps as the
     * other commands.
     */
    inner class OnChangeCartContentCommand : ViewCommand<ShopCheckoutView>("onChangeCartContent", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ShopCheckoutView) {
            view.onChangeCartContent()
        }
    }

    override fun onChangeCartContent() {
        val command = OnChangeCartContentCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views)
            view.onChangeCartContent()

        viewCommands.afterApply(command)
    }

}
