/*
 * Shows a bottom sheet where the user moves a price up or down in steps of 10 and confirms it;
 * confirming hands the price to the listener as a string and closes the sheet. The presenter
 * pushes the profile in through showProfile and then init, which fills the notice and the first
 * price label. init needs root from setupDialog, and showPrice needs profile from showProfile.
 */
package com.veltalix.demorestaurant.ui.dialog.price_offer

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.UiUtils

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class PriceOfferDialog() : BottomSheetStyledMvpDialog(), PriceOfferView {

    val presenter by moxyPresenter { getKoin().get<PriceOfferPresenter>() }
    private lateinit var root: View

    private var listener: OnPriceOfferedListener? = null
    /**
     * Starts from the constructor argument and changes only through the plus and minus buttons.
     */
    private var price = 0.0
    /**
     * Read by showPrice, so a price redraw before showProfile throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: Profile

    interface OnPriceOfferedListener {
        fun onPriceOffered(price: String)
    }

    /**
     * Throws NumberFormatException if price is not a plain number. The instance is retained, so
     * price and listener outlive a rotation; after process death the no-arg constructor leaves
     * price at 0.0 and no listener.
     */
    constructor(price: String, listener: OnPriceOfferedListener) : this() {
        this.listener = listener
        this.price = price.toDouble()
        retainInstance = true
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_price_offer, null)
        dialog.setContentView(root)

        root.findViewById<CardView>(R.id.card_order_with_price).setOnClickListener {
            // Sends the unrounded Double text, so 150 arrives as "150.0"; with no listener the
            // sheet just closes.
            listener?.onPriceOffered(price.toString())
            dismiss()
        }

        // The price never goes below zero
        root.findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
            // For example 25.0 becomes 15.0, while 5.0 becomes 0.0 instead of -5.0.
            if (price - 10.0 >= 0.0) price -= 10.0 else price = 0.0
            showPrice()
        }

        root.findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
            // No upper bound is applied.
            price += 10.0
            showPrice()
        }
    }

    private fun showPrice() {
        // Combines the rounded price with the symbol for the profile's balance currency.
        root.findViewById<TextView>(R.id.tv_price).text =
            getString(
                R.string.price_offer_price,
                RoundUtils.roundPrice(price),
                BusinessUtils.getCurrencySymbol(requireActivity(), profile.balanceCurrency)
            )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->

            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // Only the key-up of Back is handled here; returning true consumes it, and
                    // other keys go to normal handling.
                    dismiss()
                    true
                } else false
            }

            dialog.setOnShowListener { _ ->
                dialog.behavior.apply {
                    // Opening fully expanded shows the whole sheet at once instead of its peek
                    // height.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {}

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {
                            // Runs on every drag movement of the sheet and hides the keyboard for
                            // the focused view.
                            UiUtils.hideKeyboard(requireActivity(), dialog.currentFocus)
                        }
                    })
                }
            }
        }
    }


    override fun init(profile: Profile) {
        // The notice is set once from the starting price and is not changed by the buttons.
        root.findViewById<TextView>(R.id.tv_notice).text =
            getString(
                R.string.price_offer_notice,
                RoundUtils.roundPrice(price),
                BusinessUtils.getCurrencySymbol(requireActivity(), profile.balanceCurrency)
            )

        showPrice()
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    /**
     * Screen states are ignored by this dialog.
     */
    override fun showScreenState(screenState: ScreenState) {}
}
