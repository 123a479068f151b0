/*
 * A snackbar held inside the layout that fades in a message with an optional action button and
 * fades out again after a delay. show sets the text and button, starts the fade-in and posts a
 * delayed dismiss. dismiss fades the view out and marks it GONE when the fade ends.
 */
package com.veltalix.demorestaurant.ui.view

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.veltalix.demorestaurant.R

class FadingSnackbar(activity: Activity, attrs: AttributeSet) : FrameLayout(activity, attrs) {

    private val message: TextView
    private val action: Button

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.view_fading_snackbar, this, true)
        message = view.findViewById(R.id.snackbar_text)
        action = view.findViewById(R.id.snackbar_action)
    }

    fun dismiss() {
        // Only a fully shown snackbar fades out. While it is still fading in (alpha below 1), or
        // once it is hidden, the call does nothing, and that includes a tap on the action during
        // the fade-in.
        if (visibility == View.VISIBLE && alpha == 1.0f) {
            animate().alpha(0.0f).withEndAction { this.visibility = View.GONE }.setDuration(EXIT_DURATION)
        }
    }

    fun show(
        messageId: Int = 0,
        messageText: CharSequence? = null,
        actionId: Int? = null,
        longDuration: Boolean = true,
        actionClick: () -> Unit = { dismiss() },
        dismissListener: () -> Unit = {}
    ) {
        // messageText is used when it is given. Otherwise messageId is resolved, and the default 0
        // is not a valid resource id, so callers need to pass one of the two.
        message.text = messageText ?: context.getString(messageId)

        if (actionId != null) {
            action.visibility = View.VISIBLE
            action.text = action.context.getString(actionId)
            action.setOnClickListener { actionClick() }
        } else {
            action.visibility = View.GONE
        }

        alpha = 0.0f
        visibility = View.VISIBLE
        animate().alpha(1.0f).setDuration(ENTER_DURATION)

        // The delay counts from the call to show. A long display lasts 300 + 2750 = 3050 ms and a
        // short one 300 + 1500 = 1800 ms.
        val duration = ENTER_DURATION + if (longDuration) LONG_DURATION else SHORT_DURATION
        postDelayed({
            dismiss()
            // Runs when the delay ends even if dismiss skipped its fade.
            dismissListener()
        }, duration)
    }

    companion object {
        private const val ENTER_DURATION = 300L
        private const val EXIT_DURATION = 200L
        private const val LONG_DURATION = 2750L
        private const val SHORT_DURATION = 1500L
    }
}
