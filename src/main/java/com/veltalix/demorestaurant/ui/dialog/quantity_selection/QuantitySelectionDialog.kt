/*
 * Bottom-sheet dialog where the user picks a positive item count for a tariff and sees the running
 * price. setupDialog inflates the layout and wires the minus and plus buttons, the quantity field
 * and the confirm card. Every change recomputes the summary from count and sumPrice, and both of
 * those read the text field. The presenter delivers the profile through showProfile, which only
 * supplies the balance currency. Confirm passes the count to the listener as a string.
 */
package com.veltalix.demorestaurant.ui.dialog.quantity_selection

import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.UiUtils

import kotlinx.android.synthetic.main.dialog_quantity_picker.view.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

class QuantitySelectionDialog() : BottomSheetStyledMvpDialog(), QuantitySelectionView {

    /**
     * Null until showProfile runs, so every summary before then uses the RUB currency fallback.
     */
    private var profile: Profile? = null
    /**
     * Set in setupDialog; count, sumPrice and showProfile all read it, so none of them may run
     * before the layout is inflated.
     */
    private lateinit var root: View

    /** region --------------------------- MVP ---------------------------- */
    val presenter by moxyPresenter {
        // Built through Koin only when moxy first asks for it; moxy then attaches this dialog as
        // its view.
        getKoin().get<QuantitySelectionPresenter>()
    }
    /** endregion ---------------------------- MVP ---------------------------- */

    private var listener: QuantitySelectionListener? = null
    private var tariff: Tariff? = null

    /**
     * Only this constructor sets tariff and listener; the instance is retained across a
     * configuration change, so they survive it. A dialog recreated through the no-arg constructor
     * after the process was killed has both null, so the unit shows "null", the sum shows "0" and
     * confirm notifies no one.
     */
    constructor(tariff: Tariff, listener: QuantitySelectionListener) : this() {
        this.listener = listener
        this.tariff = tariff
        retainInstance = true
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Inflated without a parent because the dialog becomes its container through
        // setContentView.
        root = View.inflate(context, R.layout.dialog_quantity_picker, null)
        dialog.setContentView(root)

        // The sheet container can be looked up only once the dialog is shown. Forcing
        // STATE_EXPANDED there opens the whole picker instead of a partly raised sheet. If the
        // container is not found, the sheet keeps its default state.
        dialog.setOnShowListener {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val parentLayout: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            parentLayout?.let {
                val behaviour = BottomSheetBehavior.from(it)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // Only the release of the back key on a cancelable dialog is consumed, and it dismisses
        // the dialog. The key press and all other keys return false and keep the dialog's default
        // handling.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP && isCancelable) {
                    this@QuantitySelectionDialog.dismiss()
                    return@OnKeyListener true
                }
            }
            false
        })

        // The leading space separates the unit from the quantity field; with no tariff the
        // template prints null.
        root.tv_unit.text = " ${tariff?.unitName}"

        root.btn_minus.setOnClickListener {
            // Minus stops at 1: a count of 1 does nothing, and a count of 4 becomes 3. Setting the
            // text also fires the watcher below, so the summary is written twice.
            if (count > 1) {
                root.ed_quantity.setText(
                    count.minus(1).toString()
                )
                root.tv_summary.text = "$sumPrice ${BusinessUtils.getCurrencySymbol(
                    requireActivity(),
                    profile?.balanceCurrency ?: "RUB"
                )}"
            }
        }
        // Plus has no upper bound. An empty or non-positive field counts as 0, so it becomes 1.
        root.btn_plus.setOnClickListener {
            root.ed_quantity.setText(
                count.plus(1).toString()
            )
            root.tv_summary.text = "$sumPrice ${BusinessUtils.getCurrencySymbol(
                requireActivity(),
                profile?.balanceCurrency ?: "RUB"
            )}"
        }

        // A zero count, such as an empty field, shows an error instead of confirming. Otherwise
        // the keyboard is hidden and the listener gets the count as text, such as "3". The dismiss
        // is posted to run 200 ms later on root.
        root.cv_continue.setOnClickListener {
            if (count > 0) {
                root.ed_quantity.clearFocus()
                UiUtils.hideKeyboard(requireActivity(), root.ed_quantity)
                listener?.onConfirm(count.toString())
                root.postDelayed({
                    dismiss()
                }, 200)
            } else {
                root.ed_quantity.error = getString(R.string.error_wrong_selected_quantity)
            }

        }

        // Keeps the summary in step with typing; only afterTextChanged does any work.
        root.ed_quantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                root.tv_summary.text = "$sumPrice ${BusinessUtils.getCurrencySymbol(requireActivity(), profile?.balanceCurrency ?: "RUB")}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Done clears focus, hides the keyboard and consumes the action; other actions fall
        // through to the default handling.
        root.ed_quantity.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                root.ed_quantity.clearFocus()
                UiUtils.hideKeyboard(requireActivity(), root.ed_quantity)
                true
            } else false

        }

        // The first summary may be built before any profile has arrived, so it can show the RUB
        // fallback.
        root.tv_summary.text = "$sumPrice ${BusinessUtils.getCurrencySymbol(requireActivity(), profile?.balanceCurrency ?: "RUB")}"

    }

    /**
     * Parses the trimmed field. Empty text and values below 1 give 0, so "  5 " is 5 and "-2" is
     * 0.
     */
    private val count: Int
        get() {
            val stringQuantity: String = root.ed_quantity.text.toString().trim()
            var intQuantity = 0
            if (stringQuantity.isNotEmpty()) intQuantity = stringQuantity.toInt()

            return if (intQuantity > 0) intQuantity
            else 0
        }

    /**
     * The unit price times count, formatted by RoundUtils.roundPrice; with no tariff it is the
     * literal "0". For example, a unit price of 25 and a count of 4 pass 100.
     */
    private val sumPrice: String
        get() {
            return if (tariff != null) RoundUtils.roundPrice(
                tariff!!.unitPrice * count
            ) else "0"
        }

    /** region --------------------------- MVP METHODS ---------------------------- */
    override fun showProfile(profile: Profile) {
        // Stores the profile so that later summaries use its currency, then redraws the summary at
        // once.
        this.profile = profile
        root.tv_summary.text = "${sumPrice} ${BusinessUtils.getCurrencySymbol(requireActivity(), profile.balanceCurrency)}"
    }
    /** endregion --------------------------- MVP METHODS ----------------------------*/

    interface QuantitySelectionListener {
        /**
         * Receives the confirmed count as decimal text, which is always at least 1.
         */
        fun onConfirm(quantity: String)
    }
}
