/*
 * Shows a small dialog where the user steps an integer count up or down and confirms it. Both step
 * buttons change the shared `capacity` field and rewrite the same text view. Saving passes the
 * final value to the listener held by the base class, then closes the dialog.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.capacity

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.dialog.BaseDialog
import com.veltalix.demorestaurant.ui.dialog.BaseDialogListener

class CapacitySelectionDialog() : BaseDialog() {

    /**
     * Only the minus button enforces the lower bound of 1, and there is no upper limit: at 1 a
     * minus tap does nothing, while at 3 it gives 2.
     */
    var capacity: Int = 1

    /**
     * Seeds the counter and the save callback; the no-argument constructor leaves the count at 1
     * and sets no listener.
     */
    constructor(capacity: Int, listener: CapacitySelectionListener) : this() {
        this.capacity = capacity
        this.listener = listener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.dialog_capacity_selection, null)
        root = contentView
        dialog.setContentView(root)

        root.findViewById<ImageButton>(R.id.btn_minus).setOnClickListener {
            if (capacity > 1){
                capacity--
                root.findViewById<TextView>(R.id.tv_capacity).text = capacity.toString()
            }
        }

        root.findViewById<ImageButton>(R.id.btn_plus).setOnClickListener {
            capacity++
            root.findViewById<TextView>(R.id.tv_capacity).text = capacity.toString()
        }

        // The listener is called only if it implements CapacitySelectionListener; otherwise saving
        // just closes the dialog.
        root.findViewById<CardView>(R.id.cv_save_capacity).setOnClickListener {
            (listener as? CapacitySelectionListener)?.onCapacitySelected(capacity)
            dismiss()
        }

        // Sets the label once on setup, so the value passed to the constructor is shown before any
        // button is pressed.
        root.findViewById<TextView>(R.id.tv_capacity).text = capacity.toString()

        // Releasing the back key closes the dialog without calling the listener, so the new count
        // is dropped.
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    interface CapacitySelectionListener : BaseDialogListener {
        fun onCapacitySelected(capacity: Int)
    }
}
