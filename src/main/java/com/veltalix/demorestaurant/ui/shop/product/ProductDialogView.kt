/*
 * Declares what the product dialog's presenter can tell its view: the product, cart item, cutlery,
 * quantity and its buttons, additives, cost, control button, errors and the outcome of an update.
 * Every method is marked OneExecution, so a call made while no view is attached waits in the
 * queue, runs once when a view attaches, and is then dropped.
 */
package com.veltalix.demorestaurant.ui.shop.product

import com.veltalix.demorestaurant.data.model.shop.Additive
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.Product
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProductDialogView : MvpView {
    @OneExecution
    fun showProduct(
        product: Product,
        imageFormat: String,
        cartItem: CartItem,
        currency: String
    )

    @OneExecution
    fun showCutlery(cartItem: CartItem)
    @OneExecution
    fun showCartItem(cartItem: CartItem, typeIndex: Int, isSaved: Boolean)
    /**
     * isMinusEnabled is nullable while isPlusEnabled is not, so implementations must handle a null
     * minus state.
     */
    @OneExecution
    fun changeQuantityState(isMinusEnabled: Boolean?, isPlusEnabled: Boolean)
    @OneExecution
    fun setCheckListener(product: Product)
    @OneExecution
    fun showQuantity(quantity: Int)
    @OneExecution
    fun showAdditives(checkedAdditiveList: List<Additive>)
    @OneExecution
    fun showCost(cost: Double, priceNoDiscount: Double?)
    @OneExecution
    fun showControlButton(enable: Boolean, text: String)
    @OneExecution
    fun showError(text: String)
    @OneExecution
    fun onUpdatedProduct(
        isDeleted: Boolean,
        withDismiss: Boolean,
        refreshCostRequired: Boolean,
        count: Int
    )

}
