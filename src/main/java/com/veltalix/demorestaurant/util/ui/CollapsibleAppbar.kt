/*
 * An AppBarLayout that follows its own scroll offset while attached to a window and raises its
 * elevation only when fully collapsed. It can also turn dragging of an app bar on or off through
 * the app bar's CoordinatorLayout behavior.
 */
package com.veltalix.demorestaurant.util.ui

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class CollapsibleAppbar @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : AppBarLayout(context, attrs, defStyleAttr),
        AppBarLayout.OnOffsetChangedListener {

    private var toolbarElevation = 0f

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnOffsetChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        removeOnOffsetChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset runs from 0 down to -totalScrollRange, so with a range of 300 an offset
        // of -150 gives 0.5 and -300 gives 1, the only value that applies toolbarElevation.
        val percent = -verticalOffset / appBarLayout?.totalScrollRange!!.toFloat()

        //При схлопывании тулбара, меняем тень
        appBarLayout.elevation = if (percent == 1f) toolbarElevation else 0f
    }

    fun setScrollable(appBarLayout: AppBarLayout, scrollable: Boolean) {
        val appBarLayoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams

        // Reuses the behavior already on the layout params, or creates a new one; the drag
        // callback always returns the given scrollable flag.
        var appBarLayoutBehavior = appBarLayoutParams.behavior as? Behavior
        if (appBarLayoutBehavior == null) {
            appBarLayoutBehavior = Behavior()
        }
        appBarLayoutBehavior.setDragCallback(object : Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return scrollable
            }

        })

        appBarLayoutParams.behavior = appBarLayoutBehavior
    }
}
