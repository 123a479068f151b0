/*
 * Visibility extensions for views, plus top-level wrappers whose JVM names give Java callers
 * separate static methods. The file also holds a popup dimming helper and readable names for
 * bottom sheet states. Both hide and setVisibility(false) use GONE, so a hidden view also gives up
 * its layout space.
 */
package com.veltalix.demorestaurant.util.ui

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.google.android.material.bottomsheet.BottomSheetBehavior

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** VISIBLE when [visible], else GONE. */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Without the rename, this function and the View.show() extension would both compile to a static
 * show(View) in the same file class.
 */
@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

/** Dims the screen behind a shown popup. */
fun PopupWindow.dimBehind() {
    val root = contentView.rootView
    // The root only has window LayoutParams once the popup is showing; before that the cast fails
    // and nothing changes.
    val params = root.layoutParams as? WindowManager.LayoutParams ?: return
    params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    // 0.4 dims the content behind the popup partway; 0 would not dim it and 1 would make it fully
    // dark.
    params.dimAmount = 0.4f
    (contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .updateViewLayout(root, params)
}

@JvmName("dimBehindPopup")
fun dimBehind(popup: PopupWindow) = popup.dimBehind()

/** The name of a bottom sheet state, e.g. "STATE_EXPANDED" for logs. */
fun BottomSheetBehavior<*>.translateState(state: Int): String = when (state) {
    BottomSheetBehavior.STATE_DRAGGING -> "STATE_DRAGGING"
    BottomSheetBehavior.STATE_SETTLING -> "STATE_SETTLING"
    BottomSheetBehavior.STATE_EXPANDED -> "STATE_EXPANDED"
    BottomSheetBehavior.STATE_COLLAPSED -> "STATE_COLLAPSED"
    BottomSheetBehavior.STATE_HIDDEN -> "STATE_HIDDEN"
    // Any other value keeps its number in the name, so 9 gives "STATE_UNKNOWN(9)".
    BottomSheetBehavior.STATE_HALF_EXPANDED -> "STATE_HALF_EXPANDED"
    else -> "STATE_UNKNOWN($state)"
}

/**
 * The rename is needed because, after erasure, this function has the same JVM signature as the
 * extension above.
 */
@JvmName("translateStateOf")
fun translateState(behavior: BottomSheetBehavior<View>, state: Int): String =
    behavior.translateState(state)
