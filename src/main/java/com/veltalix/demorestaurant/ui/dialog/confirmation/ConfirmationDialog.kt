package com.veltalix.demorestaurant.ui.dialog.confirmation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.ui.setVisibility

/**
 * Asks to confirm [title] with accept and reject buttons that go to [confirmActionListener].
 * Without a listener it has no buttons and only shows progress (a "please wait" dialog).
 */
class ConfirmationDialog(
    private val title: String? = null,
    private val confirmActionListener: ConfirmActionListener? = null
) : DialogFragment() {

    interface ConfirmActionListener {
        fun onAccept()
        fun onReject()
    }

    /**
     * A dialog made without a listener starts in progress. That includes one the system recreates
     * through the no-argument constructor, which gets the defaults.
     */
    private var inProgress = confirmActionListener == null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `theme` is the dialog's current theme (0 unless set), so only the title is removed.
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_title)?.apply {
            text = title
            setVisibility(!title.isNullOrEmpty())
        }
        view.findViewById<Button>(R.id.btn_accept)?.setOnClickListener { confirmActionListener?.onAccept() }
        view.findViewById<Button>(R.id.btn_reject)?.setOnClickListener { confirmActionListener?.onReject() }
        showProgress(inProgress)
    }

    /** While in progress the buttons give way to a progress wheel. */
    fun showProgress(show: Boolean) {
        // Stored before the view check, so a call made before the view exists is applied later in
        // onViewCreated.
        inProgress = show
        val root = view ?: return
        root.findViewById<ProgressBar>(R.id.progress)?.setVisibility(show)
        // Without a listener the buttons stay hidden even when not in progress.
        root.findViewById<View>(R.id.button_container)?.setVisibility(!show && confirmActionListener != null)
    }
}
