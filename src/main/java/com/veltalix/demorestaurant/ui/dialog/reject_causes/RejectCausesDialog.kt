/*
 * A bottom sheet that lists reject causes and reports the chosen one to a listener. The presenter
 * pushes causes and profile in through `showCausesList` and `showProfile`. Code "51" is the
 * free-text cause: tapping it reveals the comment field, and confirming sends `RejectCause("51",
 * trimmed comment)`. Any other cause is sent immediately. After a cause is reported, the dialog
 * dismisses itself 200 ms later.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.RejectCause
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.dialog_reject_causes.view.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get

@SuppressLint("ValidFragment")
class RejectCausesDialog(): BottomSheetStyledMvpDialog(), RejectCausesView{
    interface OnRejectCauseSelectedListener{
        fun onReject(causeItem: RejectCause)
    }

    private lateinit var root: View
    private lateinit var profile: Profile
    /**
     * Created by Moxy on first access; its context comes from `requireContext`, so it needs an
     * attached fragment.
     */
    private val presenter: RejectCausesPresenter by moxyPresenter {
        RejectCausesPresenter(
            requireContext(),
            profileRepository = get(),
            preferencesHelper = get()
        )
    }

    /**
     * Stays null when the dialog is built with the no-argument constructor, and then selections
     * are reported to no one.
     */
    private var listener: OnRejectCauseSelectedListener? = null

    @SuppressLint("ValidFragment")
    constructor(listener: OnRejectCauseSelectedListener): this(){
        this.listener = listener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_reject_causes, null)

        dialog.setContentView(root)
        // Forces the sheet fully expanded once shown, so the whole cause list is visible without
        // dragging.
        dialog.setOnShowListener {
            val bottomSheetDialog = dialog as (BottomSheetDialog)
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            BottomSheetBehavior.from<FrameLayout>(bottomSheet!!)
                    .state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Back is handled on key release and only while cancelable; returning true consumes it,
        // and every other key falls through with false.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.action == KeyEvent.ACTION_UP
                    && isCancelable()) {
                dismiss()
                return@setOnKeyListener true
            }
            false
        }

        with(root){
            cv_confirm.setOnClickListener {
               // The comment is trimmed first, so a whitespace-only entry such as "  " counts as
               // empty and shows the error.
               if(ed_comment.text.toString().trim().isNotEmpty())
                {
                    listener?.onReject(RejectCause("51", ed_comment.text.toString().trim()))

                    // The listener is called at once, while the dismissal waits 200 ms.
                    postDelayed({
                        dismiss()
                    }, 200)
                }else{
                    ed_comment.error = getString(R.string.order_reject_cause_empty_comment)
                }
            }
        }
    }

    override fun showCausesList(causes: MutableList<RejectCause>) {
        for (i in causes.indices)
        {
            val item = LayoutInflater.from(activity).inflate(R.layout.item_reject_cause, null)

            item.findViewById<TextView>(R.id.tv_cause).text = causes[i].text

            // With a single "51" cause, the label is hidden and the comment field and keyboard
            // appear at once, so the user types directly.
            if(causes.size == 1 && causes[0].code == "51")
            {
                item.findViewById<TextView>(R.id.tv_cause).hide()
                root.findViewById<LinearLayout>(R.id.comment).show()

                UiUtils.showKeyboard(requireContext(), root.findViewById<EditText>(R.id.ed_comment))
            }

            item.setOnClickListener {
                // A "51" item opens the comment field instead of rejecting; focus is requested 200
                // ms later, after the field is shown.
                if(causes[i].code != "51") {
                    listener?.onReject(causes[i])
                    item.postDelayed({
                        dismiss()
                    }, 200)
                }else{
                    root.findViewById<LinearLayout>(R.id.comment).show()
                    item.postDelayed({
                        root.ed_comment.requestFocus()
                    }, 200)
                }
            }
            // Items are appended in list order without clearing, so a second call adds the causes
            // again.
            root.lv_causes.addView(item)
        }
    }

    override fun showProfile(profile: Profile?) {
        // A null profile leaves the current value unchanged, or unset if none was assigned.
        profile?.let { this.profile = it }
    }
}
