/*
 * Shows a bottom sheet where the user types a promo code, in one of two modes chosen by type. In
 * coupon mode the code goes to the presenter for activation, and showScreenState swaps the input
 * for a status panel. In order-promo mode the dialog asks the presenter for the temp order, and
 * confirming passes the text to the listener and closes the sheet. The root view is inflated in
 * setupDialog, and every later method looks its views up from root, so setupDialog has to run
 * before any of them.
 */
package com.veltalix.demorestaurant.ui.dialog.promocode

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.ui.UiUtils
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

class PromoCodeDialog : BottomSheetStyledMvpDialog, PromoCodeView {
    /**
     * The presenter comes from Koin through Moxy's delegate, and its results come back through the
     * PromoCodeView methods below.
     */
    val presenter: PromoCodePresenter by moxyPresenter { get<PromoCodePresenter>() }
    /**
     * With this constructor, type stays PROMO_TYPE_COUPON and listener stays null, which is fine
     * because coupon mode never calls the listener.
     */
    constructor()
    /**
     * Only showProfile writes this, and nothing in this class reads it.
     */
    var profile: Profile? = null
    /**
     * setupDialog checks for PROMO_TYPE_ORDER_PROMO, but onComplete checks for PROMO_TYPE_COUPON,
     * so any other string skips getTempOrder and still takes the listener branch.
     */
    var type: String = PROMO_TYPE_COUPON
    /**
     * onStart, onComplete and every presenter callback read this, so a call before setupDialog
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    var listener: OnPromoCodeUpdatedListener? = null
    constructor(type: String, listener: OnPromoCodeUpdatedListener) {
        this.type = type
        this.listener = listener
        // Retained, so type and listener outlive a rotation (not process death).
        retainInstance = true
    }

    /**
     * Inflates the layout, applies the order-promo changes if needed, and wires the field and
     * button. Nothing here reads the presenter's state.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_promo_code, null)
        dialog.setContentView(root)
        // Order mode fetches the temp order and relabels the button as save, because here the
        // button only hands the text back and activates nothing.
        if (type == PROMO_TYPE_ORDER_PROMO) {
            presenter.getTempOrder()
            root.findViewById<AppCompatTextView>(R.id.text_btn_check).text = getString(R.string.button_save)
        }
        // The keyboard's done action hides the keyboard and then does what the button does.
        // Returning true consumes the action, and other IME actions fall through.
        root.findViewById<EditText>(R.id.ed_coupon).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.hideKeyboard(requireActivity(), root.findViewById<EditText>(R.id.ed_coupon))
                onComplete()
                return@setOnEditorActionListener true
            }
            false
        }
        root.findViewById<EditText>(R.id.ed_coupon).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The clear icon shows only while there is text. If s is null, the isEmpty check is
            // not true, so the icon is set.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                root.findViewById<EditText>(R.id.ed_coupon).
                setCompoundDrawablesWithIntrinsicBounds(0, 0, if (s?.isEmpty() == true) 0 else R.drawable.close_gray, 0)
            }
        })
        // A touch on the clear icon at the right edge empties the field
        root.findViewById<EditText>(R.id.ed_coupon).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Index 2 of compoundDrawables is the right-hand drawable, which is present
                    // only while the TextWatcher shows the clear icon.
                    if (root.findViewById<EditText>(R.id.ed_coupon).compoundDrawables[2] != null
                    ) {
                        // A press counts as a clear tap when rawX is at least right minus twice
                        // the icon width. For example, with right 1000 and a 40 px icon, any press
                        // at rawX 920 or more empties the field.
                        val closeButton = event.rawX >= (root.findViewById<EditText>(R.id.ed_coupon).right -
                                root.findViewById<EditText>(R.id.ed_coupon).compoundDrawables[2]
                                    .bounds.width() * 2)

                        if (closeButton) {
                            root.findViewById<EditText>(R.id.ed_coupon).text?.clear()
                        }
                    }
                }
            }
            // Returning false keeps the EditText's own touch handling, such as cursor placement
            // and focus.
            false
        }
        root.findViewById<CardView>(R.id.btn_activate_bonus).setOnClickListener {
            onComplete()
        }
    }

    /**
     * The raw text is sent untrimmed and may be empty. Only order mode dismisses here, because
     * coupon mode waits for showScreenState to report the result.
     */
    private fun onComplete() {
        if (type == PROMO_TYPE_COUPON) {
            presenter.activateBonus(root.findViewById<EditText>(R.id.ed_coupon).text.toString())
        } else {
            listener?.onPromoCodeUpdated(root.findViewById<EditText>(R.id.ed_coupon).text.toString())
            dismiss()
        }
    }

    /**
     * setText fires the TextWatcher, so the clear icon appears, and the selection puts the cursor
     * after the last character.
     */
    override fun showExcitingPromo(promo: String) {
        root.findViewById<EditText>(R.id.ed_coupon).apply {
            setText(promo)
            setSelection(promo.length)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back on key-up calls dismiss directly, and it is consumed so it is not handled a
            // second time on key-down.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    this@PromoCodeDialog.dismiss()
                    true
                } else {
                    false
                }
            }
            // Each time the sheet is shown, it is forced fully open instead of stopping at its
            // peek height. The !! throws if the Material container id is missing.
            setOnShowListener { dialog ->
                @Suppress("NAME_SHADOWING")
                val dialog = dialog as BottomSheetDialog

                val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // Focus is requested on every start, so the field is ready for typing each time the sheet
        // becomes visible.
        root.findViewById<EditText>(R.id.ed_coupon).requestFocus()
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    /**
     * Every state re-applies the field's enabled flag, the spinner, the button label and
     * cancelability. Loading disables input and cancelling, and any other state turns them back
     * on.
     */
    override fun showScreenState(screenState: ScreenState) {
        root.findViewById<EditText>(R.id.ed_coupon).isEnabled = screenState != ScreenState.Loading
        root.findViewById<ProgressBar>(R.id.loading_dialog).visibility =
            if (screenState == ScreenState.Loading) View.VISIBLE else View.GONE
        root.findViewById<AppCompatTextView>(R.id.text_btn_check).visibility =
            if (screenState != ScreenState.Loading) View.VISIBLE else View.GONE
        isCancelable = screenState != ScreenState.Loading
        when {
            screenState is ScreenState.Loading -> UiUtils.hideKeyboard(requireActivity(), root.findViewById<EditText>(R.id.ed_coupon))
            // A warning hides the input and shows the error panel. Its texts are chosen by
            // comparing the message with the not-found string, and any other message gets the
            // generic wrong-code texts.
            screenState is ScreenState.Warning -> {
                root.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                root.findViewById<EditText>(R.id.ed_coupon).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                root.findViewById<ImageView>(R.id.iv_status)
                    .setImageDrawable(ResourcesCompat.getDrawable(root.resources, R.drawable.coupon_error,
                        requireActivity().theme))
                // The presenter turns the server's CODE_NOT_FOUND into its text. Any other warning
                // message gets the generic "wrong code" texts.
                if (screenState.errorMessage == getString(R.string.coupon_warning_not_found)) {
                    root.findViewById<TextView>(R.id.tv_status).text = getString(R.string.coupon_warning_not_found)
                    root.findViewById<TextView>(R.id.tv_status_description).text =
                        getString(R.string.coupon_warning_not_found_description)
                } else {
                    root.findViewById<TextView>(R.id.tv_status).text = getString(R.string.coupon_warning_is_wrong)
                    root.findViewById<TextView>(R.id.tv_status_description).text =
                        getString(R.string.coupon_warning_is_wrong_description)
                }
                root.findViewById<AppCompatTextView>(R.id.text_btn_check).text = getString(R.string.button_got_it)
                // This replaces the onComplete listener, so from now on the button can only close
                // the sheet.
                root.findViewById<CardView>(R.id.btn_activate_bonus).setOnClickListener {
                    dismiss()
                }
            }
            else -> {
                root.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                root.findViewById<EditText>(R.id.ed_coupon).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                // An action equal to 1 shows the success image and a description built from
                // presenter.promo. Any other value shows the failure image and texts.
                if (screenState.action != 1) {
                    root.findViewById<ImageView>(R.id.iv_status)
                        .setImageDrawable(ResourcesCompat.getDrawable(root.resources, R.drawable.coupon_error,
                            requireActivity().theme))
                    root.findViewById<TextView>(R.id.tv_status).text = getString(R.string.coupon_added_status_fail)
                    root.findViewById<TextView>(R.id.tv_status_description).text =
                        getString(R.string.coupon_added_description_fail)

                } else {
                    root.findViewById<ImageView>(R.id.iv_status)
                        .setImageDrawable(ResourcesCompat.getDrawable(root.resources, R.drawable.coupon_ok,
                            requireActivity().theme))
                    root.findViewById<TextView>(R.id.tv_status).text = getString(R.string.coupon_added_status_success)
                    root.findViewById<TextView>(R.id.tv_status_description).text = getString(
                        R.string.coupon_added_description_success,
                        presenter.promo
                    )

                }
                root.findViewById<AppCompatTextView>(R.id.text_btn_check).text = getString(R.string.button_got_it)
                // As with a warning, the result panel turns the button into a plain close button.
                root.findViewById<CardView>(R.id.btn_activate_bonus).setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    /**
     * These values are matched by string equality against type in setupDialog and onComplete.
     */
    companion object {
        const val PROMO_TYPE_COUPON = "PROMO_TYPE_COUPON"
        const val PROMO_TYPE_ORDER_PROMO = "PROMO_TYPE_ORDER_PROMO"
    }

    /**
     * Called only in order-promo mode with the field's current text, just before the dialog
     * dismisses itself.
     */
    interface OnPromoCodeUpdatedListener {
        fun onPromoCodeUpdated(promoCode: String)
    }
}
