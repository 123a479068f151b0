/*
 * Shows a bottom sheet where the user edits an order comment and the apartment and porch of the
 * first address in the list the dialog was given. A Moxy presenter taken from Koin loads the
 * stored order and passes it to showOrder, which fills the fields, so setupDialog must have
 * inflated root before that happens. On save, the first address is changed in place. The trimmed
 * comment and the list then go to the listener, and the sheet closes.
 */
package com.veltalix.demorestaurant.ui.dialog.order_comment

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.order_comment.list.OrderCommentAdapter
import com.veltalix.demorestaurant.util.ui.getDp

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.get

class OrderCommentDialog() : BottomSheetStyledMvpDialog(), OrderCommentView {

    /**
     * Receives the result of a save: the trimmed comment and the same list that was passed in,
     * with its first address updated.
     */
    interface OnCommentUpdatedListener {
        fun onOrderClarificationDone(comment: String, addressList: List<Address>)
    }

    /**
     * Listener and address list are held only in fields; the instance is retained across a
     * configuration change, so they survive it. A dialog recreated through the no-argument
     * constructor after the process was killed has no listener and an empty list.
     */
    constructor(addressList: List<Address>, listener: OnCommentUpdatedListener) : this() {
        this.listener = listener
        this.addressList = addressList
        retainInstance = true
    }

    /**
     * Obtained from Koin by moxyPresenter; when the view first attaches, the presenter calls
     * showOrder, which needs root to be inflated already.
     */
    val presenter: OrderCommentPresenter by moxyPresenter {
        get()
    }

    /**
     * Set in setupDialog; every lookup below searches it, so none of them may run before that
     * call.
     */
    private lateinit var root: View
    var adapter: OrderCommentAdapter? = null
    var addressList: List<Address> = emptyList()
    var listener: OnCommentUpdatedListener? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_order_comment, null)
        dialog.setContentView(root)

        // Hiding the unneeded fields waits until the sheet is shown; it changes only padding and
        // visibility, so text already set by showOrder stays.
        dialog.setOnShowListener {
            setUpDialogComponentsVisibility(root)
        }

        root.findViewById<CardView>(R.id.btn_save_addresses).setOnClickListener {
            saveAndClose()
        }
    }

    /**
     * Expects at least one address. Apt and porch are written untrimmed into that Address object
     * itself, so the caller's list sees the change. The comment is trimmed, e.g. "  no onions "
     * becomes "no onions". The sheet closes even when no listener is set.
     */
    private fun saveAndClose() {
        addressList[0].apply {
            apt = root.findViewById<AppCompatEditText>(R.id.ed_apt).text.toString()
            porch = root.findViewById<AppCompatEditText>(R.id.ed_porch).text.toString()
        }
        val comment = root
            .findViewById<View>(R.id.item_comment)
            .findViewById<AppCompatEditText>(R.id.ed_comment).text.toString().trim()
        listener?.onOrderClarificationDone(comment, addressList)

        dismiss()
    }

    /**
     * Fills the comment from the order, but apt and porch come from the first address in the
     * dialog's own list, not from the order.
     */
    override fun showOrder(order: Order) {
        root
            .findViewById<View>(R.id.item_comment)
            .findViewById<AppCompatEditText>(R.id.ed_comment).setText(order.comment)

        addressList[0].let {
            root
                .findViewById<AppCompatEditText>(R.id.ed_apt).setText(it.apt)
            root
                .findViewById<AppCompatEditText>(R.id.ed_porch).setText(it.porch)
        }
    }

    /**
     * Back is handled on key release: dismiss() closes the sheet without saving, and the event is
     * consumed. Every other event, including back key-down, returns false and goes on to the
     * dialog's default handling.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dismiss()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    /**
     * Keeps only the comment input of the item_comment block visible and pads that block with
     * getDp(16) on each side.
     */
    private fun setUpDialogComponentsVisibility(root: View) {
        root.findViewById<View>(R.id.item_comment).apply {
            setPadding(getDp(16), getDp(16), getDp(16), getDp(16))
            findViewById<TextInputLayout>(R.id.ly_phone).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.ly_comment).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.ly_intercom).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.ly_apt).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.ly_porch).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_point).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        }
    }
}
