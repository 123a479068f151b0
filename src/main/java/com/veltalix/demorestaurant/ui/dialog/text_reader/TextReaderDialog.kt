/*
 * Shows a dialog with the title and body text given to the constructor, both empty by default. A
 * close card and the back key dismiss it, and the card can be hidden.
 */
package com.veltalix.demorestaurant.ui.dialog.text_reader

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.dialog.BaseDialog

class TextReaderDialog(
    private var title: String = "",
    private var text: String = "",
    private var showButton: Boolean = true
) :
    BaseDialog() {

    @SuppressLint("ClickableViewAccessibility")
    override fun setupDialog(dialog: Dialog, style: Int) {

        root = View.inflate(context, R.layout.dialog_text_reader, null)

        dialog.setContentView(root)

        root.findViewById<CardView>(R.id.cv_close).setOnClickListener {
            dismiss()
        }

        root.findViewById<TextView>(R.id.tv_text).text = text
        root.findViewById<TextView>(R.id.tv_title).text = title

        // When showButton is false, GONE removes the card from the layout, leaving the back key as
        // the way to close the dialog.
        root.findViewById<CardView>(R.id.cv_close).visibility =
            if (showButton) View.VISIBLE else View.GONE

        // Only the release of the back key is handled and consumed. The press and every other key
        // return false and get the dialog's default handling.
        dialog.setOnKeyListener { _, keyCode, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }
            false
        }

    }

}
