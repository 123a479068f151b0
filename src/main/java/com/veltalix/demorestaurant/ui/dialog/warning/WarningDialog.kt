/*
 * Shows a bottom sheet with a status icon, a title and a description, which WarningPresenter fills
 * in through showWarning. The button or the back key closes it. setupDialog inflates the layout
 * into root, and showWarning's lookups depend on root, so the layout must be in place before the
 * presenter's commands reach this view. onCreateDialog adds the key handling and opens the sheet
 * fully expanded each time it is shown.
 */
package com.veltalix.demorestaurant.ui.dialog.warning

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class WarningDialog : BottomSheetStyledMvpDialog(), WarningView {

    lateinit var profile: Profile

    val presenter by moxyPresenter { getKoin().get<WarningPresenter>() }

    private lateinit var root: View

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(requireContext(), R.layout.dialog_warning, null)
        dialog.setContentView(root)

        root.findViewById<CardView>(R.id.cv_got_it).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Acts only on the back key's release and consumes it. The press-down and every other key
        // return false and get default handling.
        dialog.setOnKeyListener { _, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                return@setOnKeyListener true
            }

            false
        }

        // Open the bottom sheet fully expanded
        dialog.setOnShowListener {
            // Looked up in the show listener. The !! throws if the dialog has no view with this
            // id.
            val bottomSheet = (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun showWarning(success: Boolean, title: String, subTitle: String) {

        // success only picks the icon: true shows coupon_ok and false shows coupon_error. Both
        // texts are set the same way in either case.
        if (success)
            root.findViewById<ImageView>(R.id.iv_status).setImageDrawable(
                getDrawableCompat(requireActivity(), R.drawable.coupon_ok)
            )
        else
            root.findViewById<ImageView>(R.id.iv_status).setImageDrawable(
                getDrawableCompat(requireActivity(), R.drawable.coupon_error)
            )

        root.findViewById<TextView>(R.id.tv_status).text = title
        root.findViewById<TextView>(R.id.tv_status_description).text = subTitle
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

}
