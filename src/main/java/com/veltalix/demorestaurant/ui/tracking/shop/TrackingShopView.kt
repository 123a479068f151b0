/*
 * Declares the screen contract a presenter drives to show one shop order's tracking: setup with
 * profile and order, tracking details, cart totals, rating, car, order and screen state. Every
 * method is marked one-execution, so each call reaches a view once and is not replayed on a later
 * re-attach.
 */
package com.veltalix.demorestaurant.ui.tracking.shop

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.state.ScreenState

import kotlin.Pair

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface TrackingShopView : MvpView {

    @OneExecution
    fun initVars(profile: Profile, order: Order)

    @OneExecution
    fun showOrderTracking(orderStatus: String, orderTime: String?, phone: String,
                          payment: String, isDelivery: Boolean, address: String,
                          imageList:List<Pair<String, String?>>, addressList: List<Address>)

    @OneExecution
    fun showCartData(cartCost: String, cartList: List<CartItem>, tariffName: String,
                     deliveryCost: String, deliveryType: String, summaryCost: String)

    @OneExecution
    fun showRating(rating: Int?, orderId: String)

    @OneExecution
    fun showCar(car: Car)

    @OneExecution
    fun showOrder(order: Order)

    @OneExecution
    fun showScreenState(screenState: ScreenState)
}
