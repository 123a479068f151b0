package com.veltalix.demorestaurant.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behavior whose swiping can be turned off; the sheet then only moves when the code
 * sets its state. Declared on the sheet in the layout (app:layout_behavior).
 */
class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()
    /**
     * Lets the layout inflate this behavior.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var swipeEnabled = true

    /** The last state the sheet came to rest in. */
    private var restingState = STATE_COLLAPSED

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /**
     * To be told every new state: a drag begun while swiping is off is undone by going back to the
     * state the sheet rested in.
     */
    fun setChangedState(newState: Int) {
        when (newState) {
            // Works only if a BottomSheetCallback forwards each new state here. While swiping is
            // off, a drag then snaps the sheet back to where it rested.
            STATE_DRAGGING -> if (!swipeEnabled) state = restingState
            // Settling is a passing state, not one the sheet rests in.
            STATE_SETTLING -> Unit
            else -> restingState = newState
        }
    }

    /**
     * While swiping is off, touches are not taken at all and super never sees them.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent) =
        swipeEnabled && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent) =
        swipeEnabled && super.onTouchEvent(parent, child, event)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ) = swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
}
