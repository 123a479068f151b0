/*
 * Declares the commands the cart presenter sends to its screen: setting up the cart data,
 * configuring delivery options, showing prices, the order button state, product lists and the
 * empty state. Every method is marked for one execution, so a call made while no screen is
 * attached is delivered once when one attaches and is then dropped.
 */
package com.veltalix.demorestaurant.ui.shop.cart

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface CartView : MvpView {

    /**
     * Each delivery type arrives paired with a Boolean flag, and the whole list may be null.
     */
    @OneExecution
    fun initVars(
        profile: Profile?,
        tariff: Tariff?,
        order: Order?,
        provider: Provider?,
        typeList: List<Pair<Boolean, DeliveryType>>?
    )

    @OneExecution
    fun configDeliveryTypeAdapter(
        isExceedsMinimumPrice: Boolean,
        minPrice: Double,
        addressIsInCity: Boolean,
        summaryCost: Double,
        buttonState: String?
    )

    @OneExecution
    fun showButtonState(buttonState: String?)

    @OneExecution
    fun showDeliveryCost(cost: Double)

    @OneExecution
    fun showUpdatedCartItem(cartItem: CartItem?)

    @OneExecution
    fun updateProductList()

    @OneExecution
    fun showProductOfferList(offerList: List<IHasId>?)

    /**
     * Prices arrive already formatted as strings, with the currency passed separately.
     */
    @OneExecution
    fun showCartPrice(
        priceFromDb: String?,
        totalPrice: String?,
        currency: String?
    )

    @OneExecution
    fun addCutleryIntoCartList(cartItem: CartItem?)

    @OneExecution
    fun showEmptyState()
}
