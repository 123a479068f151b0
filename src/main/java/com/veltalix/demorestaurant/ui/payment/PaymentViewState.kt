/*
 * Implements PaymentView by wrapping each call in a command that holds its arguments. Each method
 * first records the command with viewCommands.beforeApply under its strategy, then calls every
 * attached view, then lets viewCommands.afterApply update the queue. When no view is attached, the
 * method stops after recording. Queued commands are later replayed through their apply method.
 */
package com.veltalix.demorestaurant.ui.payment

import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

class `PaymentView$$State` : MvpViewState<PaymentView>(), PaymentView {

    override fun showPaymentList(paymentList: List<PaymentType>) {
        val command = ShowPaymentListCommand(paymentList)
        // Recording comes before the view check, so a call made while no view is attached is still
        // kept for a view that attaches later.
        viewCommands.beforeApply(command)

        // Returning here skips afterApply, so the command stays queued until a view receives it.
        if (hasNotView()) return

        views.forEach { it.showPaymentList(paymentList) }

        // With the one-execution strategy, this removes the command once delivered, so it is not
        // shown again when a view reattaches.
        viewCommands.afterApply(command)
    }

    override fun showBonusData(value: Double) {
        val command = ShowBonusDataCommand(value)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        // Every attached view receives the same value, not only the most recent one.
        views.forEach { it.showBonusData(value) }

        viewCommands.afterApply(command)
    }

    override fun showScreenState(screenState: ScreenState) {
        val command = ShowScreenStateCommand(screenState)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showScreenState(screenState) }

        viewCommands.afterApply(command)
    }

    override fun showWebScreen(orderId: String, url: String) {
        val command = ShowWebScreenCommand(orderId, url)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        // This overload carries an order id as well as the url and has its own command class.
        views.forEach { it.showWebScreen(orderId, url) }

        viewCommands.afterApply(command)
    }

    override fun showWebScreen(url: String) {
        val command = ShowWebScreen1Command(url)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showWebScreen(url) }

        viewCommands.afterApply(command)
    }

    /**
     * Under the skip strategy the snack bar text is not kept, so a message sent with no view
     * attached is lost.
     */
    override fun showSnackBar(text: String) {
        val command = ShowSnackBarCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showSnackBar(text) }

        viewCommands.afterApply(command)
    }

    override fun enableBindCheckingProcess(enabled: Boolean) {
        val command = EnableBindCheckingProcessCommand(enabled)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.enableBindCheckingProcess(enabled) }

        viewCommands.afterApply(command)
    }

    override fun isContainCardPayment(contain: Boolean) {
        val command = IsContainCardPaymentCommand(contain)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.isContainCardPayment(contain) }

        viewCommands.afterApply(command)
    }

    /**
     * The string is the command's tag, and the class names the strategy that decides how the queue
     * treats it.
     */
    inner class ShowPaymentListCommand(val paymentList: List<PaymentType>)
        : ViewCommand<PaymentView>("showPaymentList", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showPaymentList(paymentList)
        }
    }

    inner class ShowBonusDataCommand(val value: Double)
        : ViewCommand<PaymentView>("showBonusData", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showBonusData(value)
        }
    }

    inner class ShowScreenStateCommand(val screenState: ScreenState)
        : ViewCommand<PaymentView>("showScreenState", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showScreenState(screenState)
        }
    }

    inner class ShowWebScreenCommand(val orderId: String, val url: String)
        : ViewCommand<PaymentView>("showWebScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showWebScreen(orderId, url)
        }
    }

    /**
     * It shares the tag "showWebScreen" with ShowWebScreenCommand but stores only the url, so the
     * one-argument overload is replayed.
     */
    inner class ShowWebScreen1Command(val url: String)
        : ViewCommand<PaymentView>("showWebScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showWebScreen(url)
        }
    }

    /**
     * SkipStrategy makes this the only command here that is never kept for later views.
     */
    inner class ShowSnackBarCommand(val text: String)
        : ViewCommand<PaymentView>("showSnackBar", SkipStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.showSnackBar(text)
        }
    }

    inner class EnableBindCheckingProcessCommand(val enabled: Boolean)
        : ViewCommand<PaymentView>("enableBindCheckingProcess", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            mvpView.enableBindCheckingProcess(enabled)
        }
    }

    inner class IsContainCardPaymentCommand(val contain: Boolean)
        : ViewCommand<PaymentView>("isContainCardPayment", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: PaymentView) {
            // Replays the stored flag unchanged on the view that the queue passes in.
            mvpView.isContainCardPayment(contain)
        }
    }

}
