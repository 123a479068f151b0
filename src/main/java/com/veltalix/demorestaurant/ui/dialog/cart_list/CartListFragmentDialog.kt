/*
 * Shows a cart summary as a bottom sheet: the tariff as title, the cart total, the delivery line,
 * the grand total and a list of the cart items. The amounts arrive as strings through the
 * constructor, pass through RoundUtils.normalizeCost and get the currency appended. setupDialog
 * builds the whole view at once, and onCreateDialog adds back-key handling to the sheet the base
 * class creates.
 */
package com.veltalix.demorestaurant.ui.dialog.cart_list

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog
import com.veltalix.demorestaurant.ui.dialog.cart_list.adapter.CartItemAdapter
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import com.veltalix.demorestaurant.util.RoundUtils

class CartListFragmentDialog(
    private val cartSum: String,
    private val cartList: List<CartItem>,
    private val tariff: String,
    private val deliveryCost: String,
    private val deliveryType: String,
    private val summaryCost: String,
    private val currency: String
) : BottomSheetStyledDialog() {

    // Kept across a configuration change: with no no-argument constructor the system could not
    // make the dialog again.
    init { retainInstance = true }

    private lateinit var root: View
    private lateinit var adapter: CartItemAdapter

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(requireContext(), R.layout.dialog_cart_list, null)
        root = contentView
        dialog.setContentView(this.root)
        root.findViewById<TextView>(R.id.tv_title).text = tariff
        // Safe call: if the layout has no view with this id the line is skipped, whereas the other
        // lookups here expect their views to exist.
        root.findViewById<TextView>(R.id.tv_total_without_delivery)?.text =
            RoundUtils.normalizeCost(cartSum) + " " + currency

        // Exact, case-sensitive match; any other value, including an empty one, is shown as
        // pickup, with the delivery cost replaced by the free label.
        if (deliveryType == "delivery") {
            root.findViewById<TextView>(R.id.tv_delivery).text =
                RoundUtils.normalizeCost(deliveryCost) + " " + currency
        } else {
            root.findViewById<TextView>(R.id.tv_delivery_t).text =
                getString(R.string.delivery_type_pickup)
            root.findViewById<TextView>(R.id.tv_delivery).text = getString(R.string.free)
        }
        root.findViewById<TextView>(R.id.tv_total).text =
            RoundUtils.normalizeCost(summaryCost) + " " + currency

        // The adapter gets the same currency, so each row's cost is shown with the same currency
        // as the totals above.
        adapter = CartItemAdapter(currency, cartList)
        root.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        root.findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            DividerItemDecorator(
                requireActivity(),
                true,
                false,
                null,
                null,
                false
            )
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Close the sheet when the back key is released
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_UP) {
                // Key-down events pass through unhandled, so one back press dismisses only once,
                // on release.
                return@setOnKeyListener false
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                return@setOnKeyListener true
            }
            // Other released keys are left to the default handling.
            return@setOnKeyListener false
        }
        return dialog
    }
}
