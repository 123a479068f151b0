/*
 * Shows a bottom-sheet dialog where the user types an amount to top up the profile balance, and
 * passes it to RefillBalancePresenter. All views and listeners are set up in onCreateDialog. A
 * TextWatcher rewrites the input as digits followed by the currency symbol, and a selection
 * listener keeps the cursor among the digits. The accept button checks the amount's range before
 * calling presenter.refill. The RefillBalanceView callbacks then update the dialog:
 * showScreenState locks it while loading, and showRefillUrl closes it and hands the URL to a
 * hosting PaymentActivity.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.payment.PaymentActivity
import com.veltalix.demorestaurant.ui.view.TouchableEditText
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.dialog_refill_personal_balance.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class RefillBalanceDialog : BottomSheetStyledMvpDialog(), RefillBalanceView {

    /**
     * Set to false by showScreenState while loading, so that the back key is consumed without
     * closing the dialog.
     */
    private var allowCloseDialog = true
    /**
     * Bounds of an accepted amount; maxValue also caps what can be typed, and its digit count (5)
     * limits the input length.
     */
    private val minValue = 10
    private val maxValue = 10000

    private lateinit var root: View

    /**
     * The presenter is resolved from Koin and kept by Moxy through moxyPresenter.
     */
    private val presenter by moxyPresenter { getKoin().get<RefillBalancePresenter>() }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        root = View.inflate(dialog.context, R.layout.dialog_refill_personal_balance, null)
        dialog.setContentView(root)

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                dialog: DialogInterface?,
                keyCode: Int,
                event: KeyEvent
            ): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dismiss()
                    return true
                }
                return false
            }
        })

        // Runs after root is inflated; the view methods below use root, which is lateinit and
        // throws if read before it is assigned.
        presenter.init()

        // The sheet's behaviour only exists once the dialog is shown, so the slide callback is
        // attached here; any drag of the sheet hides the keyboard.
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout? = d.findViewById(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                behaviour.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(view: View, newState: Int) {
                    }

                    override fun onSlide(view: View, dist: Float) {
                        UiUtils.hideKeyboard(requireActivity(), dialog.currentFocus)
                    }
                })
            }
        }

        // The back key closes the dialog only when allowCloseDialog is true, but it is consumed
        // either way, so a press during loading does nothing.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(
                dialog: DialogInterface?,
                keyCode: Int,
                event: KeyEvent
            ): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {

                    if (allowCloseDialog) {
                        dismiss()
                    }
                    return true
                }
                return false
            }
        })

        // Keeps the input formatted as "<amount> <currency>" and not above maxValue
        val textChecker: TextWatcher = object : TextWatcher {
            // Snapshots taken before each edit; beforeValue keeps only the digits and is restored
            // when the new value is too large.
            var beforeText: String = ""
            var beforeValue: String = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = root.ed_sum.text.toString()
                beforeValue = beforeText.trim().replace("[^0123456789]".toRegex(), "")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    val currencySymbol =
                        BusinessUtils.getCurrencySymbol(root.context, presenter.profile.balanceCurrency)

                    // The listener is detached while setText runs, so its own rewrites do not
                    // re-enter afterTextChanged, and it is attached again at the end.
                    root.ed_sum.removeTextChangedListener(this)
                    // When deleting leaves just the space and symbol, the field is emptied instead
                    // of keeping a bare symbol.
                    if (root.ed_sum.text.toString() == " $currencySymbol") {
                        root.ed_sum.text?.clear()
                    } else if (root.ed_sum.text.toString().isNotEmpty()) {
                        val newValue = root.ed_sum.text.toString()
                            .trim()
                            .replace("[^0123456789]".toRegex(), "")
                        // The length check runs first, so toInt never sees more than five digits
                        // and cannot overflow. For example, "10001" passes the length check but
                        // fails "<= 10000", so the previous value comes back with the max-value
                        // message.
                        if (newValue.length in 1..maxValue.toString().length
                            && newValue.toInt() <= maxValue
                        ) {
                            // Reparsing drops leading zeros, e.g. "007" becomes "7 X". The cursor
                            // then goes to length - 1 - symbol length, which is 3 for "123 X",
                            // just after the digits.
                            root.ed_sum.setText("${newValue.toInt()} $currencySymbol")
                            root.ed_sum.setSelection(
                                root.ed_sum.text.toString().length - 1 - currencySymbol.length
                            )
                        } else if (beforeValue.isNotEmpty()) {
                            root.ed_sum.setText("${beforeValue.toInt()} $currencySymbol")
                            root.ed_sum.setSelection(beforeValue.length - 1)
                            UiUtils.showSnackBar(
                                getString(
                                    R.string.error_max_value_is,
                                    maxValue.toString()
                                ),
                                root,
                                requireActivity()
                            )
                        } else {
                            UiUtils.showSnackBar(
                                getString(R.string.error_wrong_number),
                                root,
                                requireActivity()
                            )
                        }

                        // Any text no longer than the space plus symbol holds no digits and is
                        // cleared.
                        if (root.ed_sum.text.toString().length <= currencySymbol.length + 1) {
                            root.ed_sum.setText("")
                        }
                    }
                    // The accept button follows the field: it is disabled while the field is
                    // empty.
                    root.btn_accept_refill_sum.isEnabled = !root.ed_sum.text.isNullOrEmpty()
                    root.ed_sum.addTextChangedListener(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        root.ed_sum.addTextChangedListener(textChecker)

        // Keeps the cursor inside the digits, before the currency symbol
        root.ed_sum.addOnSelectionChangedListener(object : TouchableEditText.ISelectionChangedListener {
            // Clamps the cursor to the number of digits. In "250 X", a tap at position 5 moves the
            // cursor back to 3.
            override fun selectionChanged(selStart: Int) {
                if (selStart > 0) {
                    val newValue =
                        root.ed_sum.text.toString().trim().replace("[^0123456789]".toRegex(), "")
                            .length
                    if (selStart > newValue)
                        root.ed_sum.setSelection(newValue)
                }
            }
        })

        // Done clears focus and hides the keyboard; returning false still lets the default IME
        // handling run.
        root.ed_sum.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                root.ed_sum.clearFocus()
                UiUtils.hideKeyboard(requireActivity(), root.ed_sum)
            }

            return@setOnEditorActionListener false
        }

        root.btn_accept_refill_sum.setOnClickListener {
            val value = root.ed_sum.text
            // Keeps digits and dots, then parses. The sum must lie in 10..10000: for example, "5
            // X" gives 5, which is below minValue, so the wrong-number message is shown and refill
            // is not called.
            val sum = value.toString().trim().replace("[^.0123456789]".toRegex(), "").toIntOrNull()
            if (value == null || value.isEmpty()
                || sum == null
                || sum > maxValue
                || sum < minValue
            ) {
                UiUtils.showSnackBar(
                    getString(R.string.error_wrong_number),
                    root,
                    requireActivity()
                )
            } else {
                presenter.refill(sum.toString())
            }
        }

        return dialog
    }

    override fun showPriceEditHint(hint: String) {
        root.ed_sum.hint = hint
    }

    /**
     * The dialog is dismissed in every case, but the URL is only opened when the host activity is
     * a PaymentActivity.
     */
    override fun showRefillUrl(url: String) {
        dismiss()
        val activity = this.activity
        if (activity is PaymentActivity) {
            activity.showWebScreen(url)
        }
    }

    /**
     * The updates run on the main thread. Loading disables dragging, back-key closing, cancelling,
     * the input and the button, and shows the progress view. The button text becomes INVISIBLE,
     * which keeps its space in the layout. Any other state re-enables them all.
     */
    override fun showScreenState(screenState: ScreenState) {
        lifecycleScope.launch(Dispatchers.Main) {
            (dialog as? BottomSheetDialog)?.behavior?.isDraggable =
                screenState !is ScreenState.Loading
            allowCloseDialog = screenState !is ScreenState.Loading
            dialog?.setCancelable(screenState !is ScreenState.Loading)
            root.ed_sum.isEnabled = screenState !is ScreenState.Loading
            root.progress.visibility =
                if (screenState is ScreenState.Loading) View.VISIBLE else View.GONE
            root.btn_accept_refill_sum.isEnabled = screenState !is ScreenState.Loading
            root.button_text.visibility =
                if (screenState is ScreenState.Loading) View.INVISIBLE else View.VISIBLE

            // A Warning state also shows its error message in a snack bar.
            if (screenState is ScreenState.Warning) {
                UiUtils.showSnackBar(screenState.errorMessage, root, requireActivity())
            }
        }
    }
}
