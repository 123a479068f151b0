package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesDialog

/**
 * The wishes dialog has already stored the selection; the wishes line and the price follow it.
 */
internal class WishesUpdatedListener(private val fragment: MainFragment) : OrderWishesDialog.OnWishesUpdatedListener {
    override fun onWishesUpdated(optionList: List<TariffOption>, count: Int) {
        // The option list is not read here. Only whether any option is chosen changes the wishes
        // line.
        fragment.showTariffOptionsAllowed(true, count > 0)
        // Chosen options change the price, so the cost is asked for again.
        fragment.startCostRequest()
    }
}
