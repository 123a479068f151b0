package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.ui.dialog.wishes.OrderWishesDialog

/**
 * The wishes dialog has already stored the selection; the wishes line and the price follow it.
 * The line goes through the presenter's view state, so it reaches the home shown now, also when
 * the retained dialog outlived a rotation that recreated [fragment].
 */
internal class WishesUpdatedListener(private val fragment: MainFragment) : OrderWishesDialog.OnWishesUpdatedListener {
    override fun onWishesUpdated(optionList: List<TariffOption>, count: Int) {
        fragment.presenter.viewState.showTariffOptionsAllowed(true, count > 0)
        fragment.startCostRequest()
    }
}
