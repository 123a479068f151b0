/*
 * Dialog fragment that shows a connection-loss text and two captioned buttons. Each click goes to
 * whatever listener is set at that moment. The texts and the listener come only from the
 * constructor and are not put in the fragment arguments.
 */
package com.veltalix.demorestaurant.ui.dialog.connectivity_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.veltalix.demorestaurant.R

/** Tells of a lost connection, with two actions (such as "repeat" and "settings") for [listener]. */
class HasNoConnectionDialog(
    private val description: String = "",
    private val leftButton: String = "",
    private val rightButton: String = "",
    var listener: DialogActionListener? = null
) : DialogFragment() {

    interface DialogActionListener {
        fun onLeftClick()
        fun onRightClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar; the fragment's current theme is kept.
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_has_no_connection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_description)?.text = description
        view.findViewById<Button>(R.id.btn_left)?.apply {
            text = leftButton
            // With no listener set, a click does nothing and the dialog stays open.
            setOnClickListener { listener?.onLeftClick() }
        }
        view.findViewById<Button>(R.id.btn_right)?.apply {
            text = rightButton
            setOnClickListener { listener?.onRightClick() }
        }
    }
}
