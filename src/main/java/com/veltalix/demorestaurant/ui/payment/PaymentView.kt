/*
 * Lists the calls a payment presenter makes on its screen: each @OneExecution call is queued and
 * delivered once, even to a view that attaches later, while showSnackBar uses @Skip and is dropped
 * when no view is attached.
 */
package com.veltalix.demorestaurant.ui.payment

import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution
import moxy.viewstate.strategy.alias.Skip

interface PaymentView : MvpView {

    @OneExecution
    fun showPaymentList(paymentList: List<PaymentType>)

    @OneExecution
    fun showBonusData(value: Double)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showWebScreen(orderId: String, url: String)

    @OneExecution
    fun showWebScreen(url: String)

    @Skip
    fun showSnackBar(text: String)

    @OneExecution
    fun enableBindCheckingProcess(enabled: Boolean)

    @OneExecution
    fun isContainCardPayment(contain: Boolean)

}
