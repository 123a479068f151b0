package com.veltalix.demorestaurant.ui.base

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.veltalix.demorestaurant.R

/**
 * A bottom sheet dialog in the app's bottom sheet style. Subclasses put their content in
 * setupDialog and may adjust the [BottomSheetDialog] made by [onCreateDialog].
 */
abstract class BottomSheetStyledDialog : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before onCreateDialog runs, so that the dialog is built with the
        // bottom sheet theme.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    /**
     * The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. Overrides get
     * the concrete type without casting.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog =
        super.onCreateDialog(savedInstanceState) as BottomSheetDialog
}
