/*
 * Base bottom-sheet dialog that opens fully expanded. Once it is shown, it finds the sheet
 * container and sets it to STATE_EXPANDED with skipCollapsed, so dragging down hides the sheet
 * rather than stopping collapsed.
 */
package com.veltalix.demorestaurant.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog

open class BaseDialog : BottomSheetStyledDialog() {
    /**
     * This class never assigns it, so reading it before something else does throws.
     */
    lateinit var root: View
    var listener: BaseDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            // If the container is missing, the sheet keeps its default behaviour.
            if (bottomSheet != null) {
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }
}
