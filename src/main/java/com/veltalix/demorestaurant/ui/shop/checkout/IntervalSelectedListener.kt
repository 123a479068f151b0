/*
 * Links the interval selection dialog to the checkout presenter. The chosen interval is handed to
 * the presenter, and each query the dialog makes for addresses, provider, summary cost or cart
 * items is answered by reading the presenter when the call is made, so its current state is
 * returned.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.OrderTimeInterval
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.ui.dialog.date_interval_selection.IntervalSelectionDialog

class IntervalSelectedListener(private val activity: ShopCheckoutActivity): IntervalSelectionDialog.IntervalSelectorListener  {

    override fun onIntervalSelected(item: OrderTimeInterval) {
        activity.presenter.onIntervalSelected(item)
    }

    override fun getOrderAddresses(): List<Address> = activity.presenter.getOrderAddresses()
    override fun getProvider(): Provider = activity.presenter.getProvider()
    override fun getSummaryCost(): String = activity.presenter.getSummaryCost()
    override fun getCartList(): List<CartItem> = activity.presenter.cartList
}
