/*
 * Shows a bottom sheet of the given contacts as rows; tapping one hands it to the listener and
 * closes the sheet. The secondary constructor must supply list, mode and listener before
 * setupDialog builds the rows.
 */
package com.veltalix.demorestaurant.ui.dialog.call

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin

/**
 * Окно с перечислением доступных номеров для звонка или для обратной связи.
 */
class CallDialog() : BottomSheetStyledMvpDialog(), CallView {

    /**
     * When false, the title becomes the contact-us header and row icons are cleared.
     */
    private var onlyCalls = true

    /**
     * Rows follow this list's order; an empty list leaves the sheet without rows.
     */
    private var typeList = emptyList<CityContact>()

    val presenter by moxyPresenter { getKoin().get<CallPresenter>() }

    interface OnCallReceiverSelected {

        fun onSelected(selectedType: CityContact)

    }

    private lateinit var root: View

    private var listener: OnCallReceiverSelected? = null

    /**
     * Builds the content once, so onlyCalls and typeList must be set before the dialog is shown.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_call, null)
        dialog.setContentView(root)
        if (!onlyCalls) {
            root.findViewById<TextView>(R.id.tv_title).text = getString(R.string.dialog_contact_us_header)
        }
        for (contact in typeList) {
            val ll = LayoutInflater.from(requireActivity()).inflate(R.layout.item_call_type, null)
            ll.findViewById<TextView>(R.id.tv_text).apply {
                text = contact.name
            }
            if (!onlyCalls) {
                ll.findViewById<TextView>(R.id.tv_text).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            ll.setOnClickListener {
                listener?.onSelected(contact)
                dismiss()
            }
            root.findViewById<LinearLayout>(R.id.ll_type_list).addView(ll)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        // Only the released back key dismisses and is consumed; its down event and other keys
        // return false.
        bottomSheetDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        bottomSheetDialog.setOnShowListener {
            // The non-null assertion throws if the sheet container is missing; forcing expanded
            // opens the sheet fully.
            val dialogBackground = (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!

            val bottomSheetBehavior = BottomSheetBehavior.from(dialogBackground)

            bottomSheetBehavior.state = STATE_EXPANDED
        }
        return bottomSheetDialog
    }

    /**
     * With only the no-argument constructor, these stay empty, true and null.
     */
    constructor(
        typeList: List<CityContact>,
        onlyCalls: Boolean = true,
        listener: OnCallReceiverSelected?
    ) : this() {
        this.typeList = typeList
        this.listener = listener
        this.onlyCalls = onlyCalls
    }
}
