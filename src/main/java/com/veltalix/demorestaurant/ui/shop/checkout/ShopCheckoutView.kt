/*
 * Declares the commands a presenter can send to the shop checkout screen, from order creation and
 * tracking to address, payment, cost and warning display. Every method is marked @OneExecution. A
 * call made while no screen is attached is therefore held and delivered once when a screen
 * attaches, then dropped rather than replayed again.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.state.ScreenState

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ShopCheckoutView: MvpView {

    /**
     * Adding a method here needs a matching command class and override in ShopCheckoutView$$State,
     * because that class implements this interface by hand.
     */
    @OneExecution
    fun createOrder()

    @OneExecution
    fun initVars(profile: Profile, order: Order, tariff: Tariff)

    @OneExecution
    fun initCheckingOrderInfo(processing: Boolean, shouldStartTracking: Boolean)

    @OneExecution
    fun changeAddressIsSupportedStatus(addressIsSupported: Boolean)

    @OneExecution
    fun showOrderTime(orderTime: String, isAllowToCreateOrder: Boolean?, isToday: Boolean?)

    @OneExecution
    fun showAddress(address: Address)

    @OneExecution
    fun showOrderCreationWarning()

    @OneExecution
    fun showPayment(payment: PaymentType)

    @OneExecution
    fun showPassenger(orderForYourself: Boolean, passenger: Passenger?)

    @OneExecution
    fun showPopup(text: String)

    @OneExecution
    fun showDeliveryType(deliveryType: String)

    @OneExecution
    fun startTracking(orderId: String,
                      orderNumber: String,
                      orderType: String)

    @OneExecution
    fun showScreenState(screenState: ScreenState)

    @OneExecution
    fun showWarning(text: String)

    @OneExecution
    fun showWebScreen(orderId: String,
                      url: String,
                      withOrderCreation: Boolean)

    @OneExecution
    fun enableBindCheckingProcess(enabled: Boolean)

    @OneExecution
    fun showBonusUpdateState(screenState: ScreenState)

    /**
     * Only summaryCost is required; the nullable arguments pass through the view state unchanged,
     * so the screen must handle null for each of them.
     */
    @OneExecution
    fun showCostValue(summaryCost: Double,
                      summaryCostNoDiscount: Double?,
                      deliveryCost: Double?,
                      discount: String?)

    @OneExecution
    fun onChangeCartContent()

}
