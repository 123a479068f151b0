package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.dialog.price_offer.PriceOfferDialog

/**
 * Creates the order with the price the client offered; the order then goes to tracking as
 * TAXI_OFFERED.
 */
internal class PriceOfferedListener(private val fragment: MainFragment, private val tariff: Tariff?) : PriceOfferDialog.OnPriceOfferedListener {
    override fun onPriceOffered(price: String) {
        // An offered price carries no quantity. With no tariff, prepayment counts as not required.
        fragment.presenter.createOrder(price, null, tariff?.prepaymentRequired ?: false)
    }
}
