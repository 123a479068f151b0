/*
 * Declares what the shop root screen must do: pick a start destination, set the toolbar and bottom
 * button texts, show cart contents with costs, and show states. Every method is one-execution, so
 * each call reaches a view once.
 */
package com.veltalix.demorestaurant.ui.shop

import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.state.ScreenState
import kotlin.Triple
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ShopRootView : MvpView {

    @OneExecution
    fun prepareFirstScreen()

    @OneExecution
    fun setBottomButtonText(text: String)

    /**
     * All eight values arrive in one call so the view gets cart contents and totals together;
     * summaryCostNoDiscount is the only nullable argument.
     */
    @OneExecution
    fun showReceivedCartItems(
        cartList: MutableList<CartItem>,
        summaryCost: Double,
        summaryCostNoDiscount: Double?,
        deliveryCost: Double,
        deliveryType: String,
        discount: String,
        comment: String,
        removedData: MutableList<Triple<Boolean, String, String>>,
    )

    @OneExecution
    fun showState(state: String)

    @OneExecution
    fun showStartDestination(destination: Int)

    @OneExecution
    fun showScreenState(state: ScreenState)

    @OneExecution
    fun setToolbarText(title: String)

}
