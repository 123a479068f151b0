/*
 * Holds an AppBarLayout in place: the drag callback refuses every drag on the bar, and nested
 * scrolls are declined.
 */
package com.veltalix.demorestaurant.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/** An app bar behavior that stays where it is: neither dragging nor scrolling content moves it. */
class LockableAppBarBehavior : AppBarLayout.Behavior {

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout) = false
        })
    }

    /**
     * Returning false keeps every nested scroll away from this behavior, so scrolling content
     * never collapses or expands the bar.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ) = false
}
