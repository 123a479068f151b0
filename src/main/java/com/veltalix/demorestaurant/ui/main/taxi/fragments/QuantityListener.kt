package com.veltalix.demorestaurant.ui.main.taxi.fragments

import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.dialog.quantity_selection.QuantitySelectionDialog

/**
 * Creates the order of a quantitative tariff with the chosen quantity.
 */
internal class QuantityListener(private val fragment: MainFragment, private val tariff: Tariff?) : QuantitySelectionDialog.QuantitySelectionListener {
    override fun onConfirm(quantity: String) {
        // Only the quantity is sent, with no price. With no tariff, prepayment counts as not
        // required.
        fragment.presenter.createOrder(null, quantity, tariff?.prepaymentRequired ?: false)
    }
}
