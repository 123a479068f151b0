/*
 * Shows a bottom sheet stating how much tip will be debited, and reports the user's choice to a
 * TipActionListener. The secondary constructor supplies profile, tip and summaryCost. setupDialog
 * inflates the layout, works out the tip text and wires the accept and reject buttons. The
 * presenter can replace profile through showProfile. Accept and reject each notify the listener
 * and then dismiss, while a cancel, including the back key, reports a rejection through onCancel.
 */
package com.veltalix.demorestaurant.ui.dialog.tips_confirmation

import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.util.Pair
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.WorkerTipsType
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class TipsConfirmationDialog() : BottomSheetStyledMvpDialog(), TipsConfirmationView {

    val presenter by moxyPresenter { getKoin().get<TipsConfirmationPresenter>() }

    /**
     * Lateinit: setupDialog reads balanceCurrency from it, so it must be set before the layout is
     * built.
     */
    lateinit var profile: Profile
    lateinit var root: View
    lateinit var tip: Pair<WorkerTipsType, Float>
    private var summaryCost: String = "0.00"
    var listener: TipActionListener? = null

    constructor(profile: Profile, tip: Pair<WorkerTipsType, Float>, summaryCost: String, listener: TipActionListener) : this() {
        this.profile = profile
        this.tip = tip
        this.summaryCost = summaryCost
        this.listener = listener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_tip_confirmation, null)

        dialog.setContentView(root)
        // Close the dialog when the back key is released
        dialog.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP) {
                    // cancel rather than dismiss, so onCancel runs and the listener hears a
                    // rejection.
                    dialog.cancel()
                    true
                } else false
                else -> false
            }
        }

        val tips = when(tip.first) {
            WorkerTipsType.PERCENT -> {
                // The Float division gives a fraction, e.g. summaryCost "200.00" with tip 15 gives
                // 200.0 * 0.15 = 30.0 before formatting.
                val tipAmount = summaryCost.toDouble() * (tip.second / 100)
                RoundUtils.formatPrice(tipAmount)
            }
            else -> RoundUtils.normalizeCost(tip.second.toString())
        }

        // The second format argument is the currency symbol with a leading space.
        root.findViewById<TextView>(R.id.title).text = getString(R.string.tips_quantity_will_be_debited, tips, " " + BusinessUtils.getCurrencySymbol(requireContext(), profile.balanceCurrency))
        root.findViewById<Button>(R.id.btn_accept).setOnClickListener {
            listener?.onTipAccepted()
            // dismiss does not pass through onCancel, so the listener gets exactly one call here.
            dismiss()
        }
        root.findViewById<Button>(R.id.btn_reject).setOnClickListener {
            listener?.onTipRejected()
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onTipRejected()
    }

    /**
     * Only the field changes; a title built earlier in setupDialog is not redrawn.
     */
    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    interface TipActionListener {

        fun onTipAccepted()

        fun onTipRejected()

    }
}
