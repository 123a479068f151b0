package com.veltalix.demorestaurant.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Shows the dialog tagged with its class name. */
fun DialogFragment.show(fragmentManager: FragmentManager) {
    // The tag is the class's simple name, so two dialogs of one class share it. A dialog can be
    // looked up by that tag.
    show(fragmentManager, javaClass.simpleName)
}

/** True when there is no dialog, or it is neither added nor on screen, so it may be shown. */
fun DialogFragment?.isNotShowing(): Boolean =
    this == null || (!isAdded && dialog?.isShowing != true)

/** The same check in the call form that some screens use. */
@JvmName("isDialogNotShowing")
fun isNotShowing(dialog: DialogFragment?): Boolean = dialog.isNotShowing()
